/*
 * Lets the user pick a coupon for an order from a list loaded from the server, then hands the
 * choice back to the fragment that opened it. newInstance stores the order price and the current
 * choice in the arguments. onCreateView builds the views, tabs and header row, and
 * onActivityCreated then restores the choice, creates the adapter and starts loadCoupons. Each
 * loaded coupon is sorted as usable or unusable by whether the adapter holds a reason for its id,
 * and the checked tab decides which list is shown. List clicks only change selectedCoupon; the set
 * button or the header row copy a choice into selection through applySelectedCoupon, and
 * finishWithResult sends it to the target fragment and pops the back stack.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.CouponChoice;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.CouponResult;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as a back handler: onBackPressed returns true and leaves without sending any result.
 */
public class CouponSelectFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * 当前选中的优惠券，当选中不可用优惠券时点击返回则使用上一次选中的优惠券
     */
    private CouponResponse.Coupon selectedCoupon;

    /**
     * Written by list clicks, and by a load that finds the restored id among the usable coupons;
     * read only by the set button, which copies it into selection.
     */
    private CouponNoneView header;

    private RadioGroup tabGroup;

    private MuMuListView couponList;

    private MuMuVerticalScrollBar scrollBar;

    private TextView placeholderView;

    private CouponListAdapter adapter;

    private Button setButton;

    private LoadingView loadingView;

    /**
     * Holds the result: applySelectedCoupon overwrites its fields in place, its id is sent along
     * on each load, and finishWithResult puts it in the result intent.
     */
    private final CouponChoice.CouponInfo selection = new CouponChoice.CouponInfo();

    /**
     * Rebuilt on each successful load: a coupon goes to unusableCoupons when the adapter has a
     * reason for its id, otherwise here.
     */
    private ArrayList<CouponResponse.Coupon> usableCoupons = new ArrayList<CouponResponse.Coupon>();

    private ArrayList<CouponResponse.Coupon> unusableCoupons = new ArrayList<CouponResponse.Coupon>();

    /**
     * 订单需支付金额
     */
    private int orderPrice = 0;

    /**
     * 是否是首次选择优惠券
     */
    private boolean pristine = true;

    /**
     * 映射fragment参数键-当前选中的优惠券
     */
    private static final String PASS_COUPON_INFO_KEY = "select_coupon";

    /**
     * 映射fragment参数键-订单需支付金额
     */
    private static final String PASS_PRICE_KEY = "select_price_int";

    /**
     * Stays 0 until a tab is checked, then is 1 for the usable tab and 2 for the unusable one;
     * getCouponAt, refreshList and updateEmptyState all branch on it.
     */
    private int selectedTab;

    /**
     * onActivityCreated reads both values back under the same keys; currentSelectCouponInfo may be
     * null, and then the page starts with no coupon chosen.
     */
    public static CouponSelectFragment newInstance(int totalPrice, CouponChoice.CouponInfo currentSelectCouponInfo) {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PASS_COUPON_INFO_KEY, currentSelectCouponInfo);
        bundle.putInt(PASS_PRICE_KEY, totalPrice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取带进来的数据
        orderPrice = getArguments().getInt(PASS_PRICE_KEY);

        // orderPrice must be read before this point, because applySelectedCoupon(null) in the else
        // branch sets shouldPay from it.
        Serializable serializable = getArguments().getSerializable(PASS_COUPON_INFO_KEY);
        if (serializable instanceof CouponChoice.CouponInfo) {
            selection.update((CouponChoice.CouponInfo) serializable);
        } else {
            applySelectedCoupon(null);
        }

        adapter = new CouponListAdapter(getActivity(), true);
        // Marks the restored coupon in the adapter; loadCoupons later compares each usable coupon
        // with this id to preset selectedCoupon, and header.setSelect gets true whenever an id is
        // present.
        adapter.setSelectedId(selection.getCouponId());
        header.setSelect(!TextUtils.isEmpty(selection.getCouponId()));
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The header row takes position 0, so positions are shifted to list indexes: with
                // one header, i = 1 becomes index 0.
                selectCoupon(i - couponList.getHeaderViewsCount());
            }
        });

        //拉取数据
        loadCoupons();
    }

    //设置页面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_coupon_select"), container, false);

        NewTitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_title_bar_view"));
        // The back button leaves without sending a result.
        titleBarView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });
        titleBarView.setCloseButton(false, null);

        couponList = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_select_list"));
        scrollBar = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_scrollbar"));
        placeholderView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_select_place_holder"));

        setButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_set_btn"));
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean result;
                // If the restored id is empty or now unusable, the last clicked coupon is sent
                // when it is usable, otherwise nothing. If the restored id is usable, nothing is
                // sent while pristine is still true, meaning no click happened and the load did
                // not find that id among the usable coupons. After a change, a null selectedCoupon
                // sends "no coupon", and an unusable one sends nothing.
                if (selection.getCouponId() == null || selection.getCouponId().isEmpty() || adapter.hasReason(selection.getCouponId())) {
                    // 用户选择的是不可用优惠券或没有选择优惠券
                    if (selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.getId()) && !adapter.hasReason(selectedCoupon.getId())) {
                        // 选择的上一张优惠券可用，则使用该优惠券
                        applySelectedCoupon(selectedCoupon);
                        result = true;
                    } else {
                        // 选择的上一张优惠券不可用或为空
                        result = false;
                    }
                } else {
                    // 用户选择的是可用的优惠券
                    if (pristine) {
                        // 用户选择优惠券后没改变选择
                        result = false;
                    } else {
                        // 用户选择优惠券后改变了选择
                        if (selectedCoupon == null) {
                            // 用户选择了不用优惠券
                            applySelectedCoupon(null);
                            result = true;
                        } else if (TextUtils.isEmpty(selectedCoupon.getId()) || adapter.hasReason(selectedCoupon.getId())) {
                            // 当前的优惠券无效或不可用
                            result = false;
                        } else {
                            // 当前的优惠券可用
                            applySelectedCoupon(selectedCoupon);
                            result = true;
                        }
                    }
                }
                // With false the page still closes, but the caller keeps its earlier choice.
                finishWithResult(result);
            }
        });

        loadingView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_select_loading"));

        /**
         * 设置刷新listview的adapter
         */
        couponList.setAdapter(null);

        // The header is kept in a field across view creation, so any earlier instance is detached
        // before a new one is built.
        if (header != null) {
            couponList.removeHeaderView(header);
        }
        header = new CouponNoneView(getActivity()).setListener(new CouponNoneView.OnNoneClickListener() {
            @Override
            public void onClick3() {
                // Picking "no coupon" from the header resets selection and returns at once, with
                // no press of the set button; the adapter check covers a click made before
                // onActivityCreated has created it.
                applySelectedCoupon(null);
                if (adapter != null) {
                    adapter.setSelectedId(selection.getCouponId());
                }
                header.setSelect(!TextUtils.isEmpty(selection.getCouponId()));
                finishWithResult(true);
            }
        });
        // Passing false as isSelectable keeps the header out of the list's item clicks, so it
        // reacts only through its own listener.
        couponList.addHeaderView(header, null, false);

        tabGroup = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_selected_tab"));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every child is cast to RadioButton, so the group must hold only radio buttons;
                // all are set back to normal weight before the checked one is made bold.
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton btn = (RadioButton) group.getChildAt(i);
                    btn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                RadioButton button = group.findViewById(checkedId);
                button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (checkedId == ResourceHelper.getResId("id", "mumu_sdk_coupon_can_used")) {
                    Logger2.log("TAG", "onCheckedChanged: " + 1);
                    selectedTab = 1;
                    // When the chosen tab's list is empty, the adapter keeps its old items;
                    // updateEmptyState then hides the list and shows the placeholder instead.
                    if (usableCoupons != null && usableCoupons.size() > 0) {
                        adapter.setItems(usableCoupons);
                        scrollBar.updateVisibility();
                    }

                } else if (checkedId == ResourceHelper.getResId("id", "mumu_sdk_coupon_can_dis_used")) {
                    Logger2.log("TAG", "onCheckedChanged: " + 2);
                    selectedTab = 2;
                    if (unusableCoupons != null && unusableCoupons.size() > 0) {
                        adapter.setItems(unusableCoupons);
                        scrollBar.updateVisibility();
                    }
                }
                updateEmptyState();
            }
        });

        // Checking the first tab fires the listener at once. Both lists are still empty then, so
        // it only restyles the tabs and updates the empty state, and it never reaches the adapter,
        // which is not created until onActivityCreated.
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            RadioButton rb = (RadioButton) firstTab;
            rb.setChecked(true);
        }
        setupScrollBar();
        return view;
    }

    /**
     * 设置优惠券的字段
     */
    private void applySelectedCoupon(CouponResponse.Coupon coupon) {
        String couponId, couponName;
        int couponPar;
        int shouldPay;
        int deductPrice;
        // With no coupon, id and name are empty and shouldPay equals orderPrice.
        if (coupon == null) {
            couponId = "";
            couponName = "";
            couponPar = 0;
            shouldPay = orderPrice;
            deductPrice = 0;
        } else {
            couponId = coupon.getId();
            couponName = coupon.getTitle();
            couponPar = coupon.getValue();
            // With orderPrice 100 and a coupon value of 30, shouldPay is 70 and deductPrice is 30.
            // With a value of 120, shouldPay would be -20, so deductPrice becomes 99 and shouldPay
            // becomes 1: the amount to pay never drops below 1, and the deduction is capped to
            // match.
            shouldPay = orderPrice - coupon.getValue();
            deductPrice = shouldPay <= 0 ? orderPrice - 1 : coupon.getValue();
            shouldPay = shouldPay <= 0 ? 1 : shouldPay;
        }

        selection.setCouponId(couponId);
        selection.setCouponName(couponName);
        selection.setCouponPar(couponPar);
        selection.setDeductPrice(deductPrice);
        selection.setShouldPay(shouldPay);
    }

    /**
     * 点击返回按钮的响应事件，直接返回
     */
    @Override
    public boolean onBackPressed() {
        finishWithResult(false);
        return true;
    }

    /**
     * 将选择的优惠券传回
     */
    private void finishWithResult(boolean result) {

        // Data is sent only for a true result when a target fragment exists; the target's
        // onActivityResult is called directly with request code 2 and RESULT_OK, with selection
        // stored under the same key as the argument.
        if (result && getTargetFragment() != null) {
            // 使用返回按钮返回时为false，不进行传值
            Intent intent = new Intent();
            intent.putExtra(PASS_COUPON_INFO_KEY, selection);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
        }
        // popBackStack runs whether or not a result was sent, so the back button, the header and
        // the set button all close the page.
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * 设置滚动条
     **/
    private void setupScrollBar() {
        Resources resources = getResources();
        // The thumb size comes from two dimension resources, and the same drawable is passed for
        // both backgrounds.
        int thumbWidth = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_8"));
        int thumbHeight = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_60"));
        scrollBar.createThumbWithBackgrounds(
                thumbWidth,
                thumbHeight,
                ResourceHelper.getResId("drawable", "mumu_sdk_normal_scrollbar"),
                ResourceHelper.getResId("drawable", "mumu_sdk_normal_scrollbar"));
        scrollBar.setScrollRate(0.7f);
        scrollBar.bindListView(couponList);
    }

    private void updateEmptyState() {
        boolean empty = false;
        // The usable tab shows the set button only when it has coupons, and the unusable tab never
        // shows it, since its coupons can't be picked. With no tab yet (0), the page counts as
        // empty.
        if (selectedTab == 1) { // 可以使用优惠券
            if (usableCoupons == null || usableCoupons.size() == 0) {
                setButton.setVisibility(View.GONE);
                empty = true;
            } else {
                setButton.setVisibility(View.VISIBLE);
            }
        } else if (selectedTab == 2) { // 不可使用优惠券
            setButton.setVisibility(View.GONE);
            if (unusableCoupons == null || unusableCoupons.size() == 0) {
                empty = true;
            }
        } else {
            empty = true;
        }
        placeholderView.setVisibility(empty ? View.VISIBLE : View.GONE);
        couponList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * 清除优惠券数据
     */
    private void clearCoupons() {
        // Runs before each refill and on error, so a load never mixes old and new coupons.
        usableCoupons.clear();
        unusableCoupons.clear();
    }

    private void loadCoupons() {
        showLoading(true);

        HttpApi api = HttpApi.getInstance();
        api.fetchItemInfo(orderPrice, selection.getCouponId(), new ApiResponseCallback<CouponResult>(getActivity()) {
            @Override
            public void onSuccess(CouponResult data) {
                // Responses that arrive after the fragment has left are dropped, because its views
                // and activity are no longer in use.
                if (!isAdded()) {
                    return; // 已经退出了
                }
                showLoading(false);
                clearCoupons();

                ArrayList<CouponResponse.Coupon> coupons = data.getCoupons();

                // Reasons must be set before the loop, because hasReason decides which list each
                // coupon joins.
                adapter.setReasons(data.getReasons());

                if (coupons != null && !coupons.isEmpty()) {
                    for (int i = 0; i < coupons.size(); i++) {
                        CouponResponse.Coupon coupon = coupons.get(i);
                        String couponId = coupon.getId();
                        if (adapter.hasReason(couponId)) {
                            unusableCoupons.add(coupon);
                        } else {
                            usableCoupons.add(coupon);
                            // 用户选中可使用的优惠券
                            if (couponId != null && couponId.equals(adapter.getSelectedId())) {
                                selectedCoupon = coupon;
                                pristine = false;
                            }
                        }
                    }
                    // Resetting the adapter rebinds the list to the refilled data; refreshList
                    // then gives the adapter the current tab's list.
                    couponList.setAdapter(null);
                    couponList.setAdapter(adapter);
                }
                refreshList();
                updateEmptyState();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if (!isAdded()) {
                    return; // 已经退出了
                }
                // On failure the header row is removed, and with both lists cleared,
                // updateEmptyState hides the list and shows the placeholder beside the toast.
                if (couponList.getHeaderViewsCount() > 0 && header != null) {
                    couponList.removeHeaderView(header);
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                showLoading(false);
                clearCoupons();
                updateEmptyState();
            }
        });
    }

    /**
     * 获取当前标签页中指定位置的优惠券，位置无效时返回null
     */
    private CouponResponse.Coupon getCouponAt(int position) {
        CouponResponse.Coupon coupon = null;

        // Indexes into the current tab's list and returns null past its end or when no tab is set;
        // with 3 usable coupons, position 2 gives the last one and position 3 gives null.
        if (selectedTab == 1 && usableCoupons != null && usableCoupons.size() > 0 && usableCoupons.size() > position) {
            coupon = usableCoupons.get(position);
        } else if (selectedTab == 2 && unusableCoupons != null && unusableCoupons.size() > 0 && unusableCoupons.size() > position) {
            coupon = unusableCoupons.get(position);
        }
        return coupon;
    }

    private void showLoading(boolean shown) {
        if (shown) {
            loadingView.setVisibility(View.VISIBLE);
            // The tabs become INVISIBLE rather than GONE while loading, so they keep their space
            // in the layout.
            tabGroup.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择优惠券，选择列表中的项，获取选中的项的数据
     */
    private void selectCoupon(int position) {
        // pristine is cleared on any list click, even one ignored below; coupons in the unusable
        // tab can't be picked, so selectedCoupon keeps its value there.
        pristine = false;
        CouponResponse.Coupon coupon = getCouponAt(position);
        if (coupon == null || selectedTab != 1) {
            return;
        }
        // Clicking the coupon already marked toggles it off: the adapter mark is cleared and
        // selectedCoupon becomes null, which the set button can then send as "no coupon".
        if (!TextUtils.isEmpty(adapter.getSelectedId())
                && !TextUtils.isEmpty(coupon.getId())
                && coupon.getId().equals(adapter.getSelectedId())) {
            // 已经选中了该优惠券，取消掉
            adapter.setSelectedId("");
            coupon = null;
        } else {
            adapter.setSelectedId(coupon.getId());
        }
        selectedCoupon = coupon;
    }

    private void refreshList() {
        // Does nothing, not even the scroll bar update, when the current tab's list is empty, so
        // the adapter keeps its earlier items; updateEmptyState covers that case.
        if (selectedTab == 1 && usableCoupons != null && usableCoupons.size() > 0) {
            adapter.setItems(usableCoupons);
        } else if (selectedTab == 2 && unusableCoupons != null && unusableCoupons.size() > 0) {
            adapter.setItems(unusableCoupons);
        } else {
            return;
        }

        scrollBar.updateVisibility();
    }
}
