/*
 * Shows a wallet screen with two tabs, one for buying coins and one for listing and redeeming
 * coupons. onCreateView inflates and caches the root view and wires every listener.
 * onActivityCreated then sets up the coupon adapter and calls loadWallet, whose server reply
 * decides which tabs appear and which one bindWallet clicks. Clicking a tab shows its panel and
 * fetches its content. Coin choices fill a grid whose cells either request a pay order and launch
 * payment or open a custom amount screen. The coin fetch stores rate and customChoiceId, and the
 * grid's click handlers read them later.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BillFragment;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.CoinExchangeResponse;
import com.obbedex.services.external.hex.CustomRechargeFragment;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LaunchManager;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.OrderInfo;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.external.hex.UnreadCountResponse;
import com.obbedex.services.external.hex.WebDialogFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletFragment
    extends BaseFragment
{

    /**
     * Stores the requested tab under "config_tab_choice", which onCreateView reads back into
     * tabChoice. getSelectedTab and bindWallet compare it against "wallet", "coin_recharge" and
     * "coupon".
     */
    public static WalletFragment newInstance(String tabChoice)
    {
        Bundle bundle = new Bundle();
        bundle.putString("config_tab_choice", tabChoice);
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With a null response, all three tab views are shown and the coin tab is clicked. Otherwise
     * each enabled section shows the tab bar and its own tab, plus a red dot when it has unread
     * items. A tab is then clicked according to getSelectedTab. Clicking runs the tab's listener,
     * which shows its panel and starts its load.
     */
    private void bindWallet(UnreadCountResponse response)
    {
        View clickTab;
        if (response == null)
        {
            walletTab.setVisibility(View.VISIBLE);
            coinTab.setVisibility(View.VISIBLE);
            couponTab.setVisibility(View.VISIBLE);
            clickTab = coinTab;
        } else
        {
            if (response.data != null && response.data.coin != null && response.data.coin.enabled)
            {
                walletTab.setVisibility(View.VISIBLE);
                coinTab.setVisibility(View.VISIBLE);
                if (response.data.coin.unReadCount > 0)
                {
                    coinTabRedDot.setVisibility(View.VISIBLE);
                }
            }
            if (response.data != null && response.data.coupon != null && response.data.coupon.enabled)
            {
                walletTab.setVisibility(View.VISIBLE);
                couponTab.setVisibility(View.VISIBLE);
                if (response.data.coupon.unReadCount > 0)
                {
                    couponTabRedDot.setVisibility(View.VISIBLE);
                }
            }
            // This must run after the visibility updates above, because getSelectedTab only counts
            // a tab that is currently visible.
            String selectedTab = getSelectedTab(response);
            if ("coin_recharge".equals(selectedTab))
            {
                clickTab = coinTab;
            } else
            if ("coupon".equals(selectedTab))
            {
                clickTab = couponTab;
            } else
            if ("NONE".equals(selectedTab))
            {
                // Nothing preselected by the server: fall back to the requested tab
                if ("coupon".equals(tabChoice) || coinTab.getVisibility() != View.VISIBLE)
                {
                    clickTab = couponTab;
                } else
                {
                    clickTab = coinTab;
                }
            } else
            {
                return;
            }
        }
        // performClick goes through the tab's OnClickListener set in onCreateView, so panel
        // switching and data loading happen exactly as on a user tap.
        clickTab.performClick();
    }

    /**
     * A tab counts as selected only when three things hold: the server flags it with isSelected,
     * tabChoice is "wallet" or names that tab, and the tab is visible. For example, with tabChoice
     * "coupon" and both sections flagged, the coin check fails on tabChoice, so the result is
     * "coupon". The caller never passes null here.
     */
    private String getSelectedTab(UnreadCountResponse response)
    {
        boolean coinSelected;
        boolean couponSelected;
        if (response.data != null && response.data.coin != null && response.data.coin.isSelected
                && ("wallet".equals(tabChoice) || "coin_recharge".equals(tabChoice)) && coinTab.getVisibility() == View.VISIBLE)
        {
            coinSelected = true;
        } else
        {
            coinSelected = false;
        }
        if (response.data != null && response.data.coupon != null && response.data.coupon.isSelected
                && ("wallet".equals(tabChoice) || "coupon".equals(tabChoice)) && couponTab.getVisibility() == View.VISIBLE)
        {
            couponSelected = true;
        } else
        {
            couponSelected = false;
        }
        // When both tabs qualify, the coin tab wins.
        if (coinSelected && couponSelected)
        {
            return "coin_recharge";
        }
        if (coinSelected)
        {
            return "coin_recharge";
        }
        if (couponSelected)
        {
            return "coupon";
        } else
        {
            return "NONE";
        }
    }

    /**
     * Logs the URL and then opens it in a web dialog attached to the current activity.
     */
    private void openLink(String url)
    {
        Logger2.log(new Object[] {
            url
        });
        WebDialogFragment.showDialog(getActivity(), url);
    }

    /**
     * Clears the coin red dot as soon as the tab is opened, then fetches the balance and purchase
     * choices. The request runs on every coin tab click, and each success replaces the grid
     * adapter.
     */
    private void loadCoinChoices()
    {
        coinTabRedDot.setVisibility(View.GONE);
        HttpApi.getInstance().fetchAccountInfo(new ActivityCallback<CoinExchangeResponse>(getActivity()) {

            @Override
            public void onSuccess(CoinExchangeResponse response)
            {
                super.onSuccess(response);
                coinLoading.setVisibility(View.GONE);
                // rate and customChoiceId are kept for later. The custom grid cell and
                // onCoinLevelClick read them when tapped, not when built.
                rate = response.data.rate;
                customChoiceId = response.data.customChoiceId;
                balanceText.setText(String.valueOf(response.data.balance));
                choiceAdapter = new CoinChoiceAdapter(response.data.choices, response.data.rate, choiceListener);
                choiceGrid.setAdapter(choiceAdapter);
            }

            // When the callback shows a message, the coin spinner is hidden as well, so it doesn't
            // keep spinning after a reported failure.
            @Override
            public void showToast(String msg)
            {
                super.showToast(msg);
                coinLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the coupon red dot and fetches the unused coupons. The adapter's items are replaced
     * on each success.
     */
    private void loadCoupons()
    {
        couponTabRedDot.setVisibility(View.GONE);
        HttpApi.getInstance().fetchUnusedCoupons(new ActivityCallback<CouponResponse>(getActivity()) {

            @Override
            public void onSuccess(CouponResponse response)
            {
                couponAdapter.setItems(response.getCoupons());
                // The placeholder is hidden only when the response code is 0 and the list is
                // non-null and non-empty. Any other combination shows it.
                couponPlaceHolder.setVisibility(response.getCode() == 0 && response.getCoupons() != null
                        && !response.getCoupons().isEmpty() ? View.GONE : View.VISIBLE);
                // The list view is rebuilt from the adapter after its items change, and only then
                // is the spinner hidden.
                couponList.rebuildViews();
                couponLoading.setVisibility(View.GONE);
            }

            @Override
            public void showToast(String msg)
            {
                super.showToast(msg);
                couponPlaceHolder.setVisibility(View.VISIBLE);
                couponLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets the screen to its loading state before the request. Both callbacks return early once
     * the fragment is no longer added, so a late reply doesn't touch views or show a toast for a
     * screen that has gone.
     */
    private void loadWallet()
    {
        resetWalletViews();
        HttpApi.getInstance().fetchRealNameInfo(new ApiResponseCallback<UnreadCountResponse>(getActivity()) {

            @Override
            public void onSuccess(UnreadCountResponse response)
            {
                if (!WalletFragment.this.isAdded())
                {
                    return;
                }
                bindWallet(response);
                hideLoading();
            }

            @Override
            public void onError(int errorCode, String errorMsg)
            {
                if (!WalletFragment.this.isAdded())
                {
                    return;
                }
                ToastUtil.show(errorMsg);
                hideLoading();
            }
        });
    }

    private void hideLoading()
    {
        loadingView.hide();
    }

    /**
     * The tab bar is made INVISIBLE rather than GONE, so it keeps its space in the layout. Both
     * panels stay hidden until bindWallet clicks a tab.
     */
    private void resetWalletViews()
    {
        loadingView.show();
        walletTab.setVisibility(View.INVISIBLE);
        coinPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
    }

    /**
     * Runs after onCreateView, so couponList already exists. A fresh adapter in plain mode is
     * attached each time before the wallet request starts; that request ends up filling it through
     * loadCoupons.
     */
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        couponAdapter = new CouponListAdapter(getActivityContext(), false);
        couponAdapter.enablePlainMode();
        couponList.setAdapter(couponAdapter);
        loadWallet();
    }

    /**
     * Resizes the hosting container first. The view tree is inflated and wired only once and
     * cached in rootView; later calls reuse it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        resizeFragmentContainer(getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width")), getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_pay_diaolog_height")));
        if (rootView == null)
        {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_wallet_display"), container, false);
            TitleBarView titleBar = (TitleBarView)rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
            titleBar.setCloseClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // When closeWithCheckPayStatus returns true, close() is skipped.
                    if (closeWithCheckPayStatus())
                    {
                        return;
                    }
                    close();
                }
            });
            titleBar.showBackTitle(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    back();
                }
            }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_wallet_title")));
            titleBar.setBackTextSize(mAc.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_text_large")));
            titleBar.setSubTitle(getString(ResourceHelper.getResId("string", "mumu_sdk_wallet_bill")), true, new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    entry(BillFragment.newInstance(), true);
                }
            });
            // The tab listeners below read coinPanel and couponPanel from fields when clicked, so
            // those fields can be assigned after the listeners are attached.
            walletTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab"));
            coinTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coin"));
            coinTabRedDot = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coin_red_dot"));
            couponTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coupon"));
            couponTabRedDot = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coupon_red_dot"));
            loadingView = (LoadingView)rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_loading"));
            // Marks the coin tab selected, swaps the panels and reloads the coin choices on every
            // click.
            coinTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    coinTab.setSelected(true);
                    couponTab.setSelected(false);
                    coinPanel.setVisibility(View.VISIBLE);
                    couponPanel.setVisibility(View.GONE);
                    loadCoinChoices();
                }
            });
            // Same swap for coupons, with an analytics event sent before the switch.
            couponTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    AnalyticsEvents.trackEvent("coupon_clicked");
                    coinTab.setSelected(false);
                    couponTab.setSelected(true);
                    coinPanel.setVisibility(View.GONE);
                    couponPanel.setVisibility(View.VISIBLE);
                    loadCoupons();
                }
            });
            coinPanel = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_coin"));
            couponPanel = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_coupon"));
            coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coin_notice")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openLink(HttpApi.getInstance().getCoinIntroUrl());
                }
            });
            coinLoading = coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coin_loading"));
            balanceText = (TextView)coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_balance"));
            rateText = (TextView)coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_rate"));
            choiceGrid = (GridView)coinPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choices"));
            // onCoinLevelClick serves the trailing custom cell. It sends customChoiceId to
            // analytics and opens the custom recharge screen with the given rate.
            // onCoinChoiceClick serves a fixed choice: it requests a pay order for that choice and
            // launches payment with the returned order.
            choiceListener = new CoinChoiceListener() {

                @Override
                public void onCoinLevelClick(int coinRate)
                {
                    HashMap<String, Object> eventParams = new HashMap<>();
                    eventParams.put("coin_level_id", customChoiceId);
                    AnalyticsEvents.trackEventMap("coin_level_clicked", eventParams);
                    entry(CustomRechargeFragment.newInstance(coinRate, customChoiceId), true);
                }

                @Override
                public void onCoinChoiceClick(CoinExchangeResponse.ExchangeChoice choice)
                {
                    // A null choice is ignored, with no analytics and no request.
                    if (choice == null)
                    {
                        return;
                    }
                    HashMap<String, Object> eventParams = new HashMap<>();
                    eventParams.put("coin_level_id", choice.choiceId);
                    AnalyticsEvents.trackEventMap("coin_level_clicked", eventParams);
                    // Passes the choice's price, coin count and id to request the order. The
                    // callback is bound to the fragment's activity.
                    HttpApi.getInstance().fetchPayOrders(choice.price, choice.coins, choice.getChoiceId(), new ApiResponseCallback<OrderInfo>(WalletFragment.this.mAc) {

                        @Override
                        public void onSuccess(OrderInfo orderInfo)
                        {
                            if (!WalletFragment.this.isAdded())
                            {
                                return;
                            }
                            // Product id, name and price from the created order go to analytics
                            // before payment starts.
                            HashMap<String, Object> eventParams = new HashMap<>();
                            eventParams.put("by_coin_product_id", orderInfo.data.productId);
                            eventParams.put("by_coin_product_name", orderInfo.data.productName);
                            eventParams.put("by_coin_product_price", orderInfo.data.productPrice);
                            AnalyticsEvents.trackEventMap("by_coin_pay_page", eventParams);
                            Activity activity = WalletFragment.this.mAc;
                            String orderId = orderInfo.data.orderId;
                            String productId = String.valueOf(orderInfo.data.productId);
                            String productName = orderInfo.data.productName;
                            String productPrice = String.valueOf(orderInfo.data.productPrice);
                            String notifyUrl = orderInfo.data.notify_url;
                            // The order fields are passed through as strings. The trailing null,
                            // the empty strings and the 2 are passed as-is.
                            LaunchManager.launchPay(activity, orderId, productId, productName, productPrice, notifyUrl, null, "", "", 2);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg)
                        {
                            if (!WalletFragment.this.isAdded())
                            {
                                return;
                            }
                            ToastUtil.show(errorMsg);
                        }
                    });
                }
            };
            couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_notice")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openLink(HttpApi.getInstance().getCouponFaqUrl());
                }
            });
            exchangeView = (CouponExchangeView)couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_exchange_view"));
            couponList = (MuMuLinearListView)couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_list"));
            couponPlaceHolder = couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_place_holder"));
            couponLoading = (LoadingView)couponPanel.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_loading"));
            // A coupon redeemed in the exchange view is added to the adapter directly, without
            // refetching. The placeholder is recomputed from the adapter and the list is rebuilt.
            exchangeView.setResultListener(new CouponExchangeView.OnExchangeResultListener() {

                @Override
                public void onResult(CouponResponse.Coupon coupon)
                {
                    couponAdapter.addItem(coupon);
                    couponPlaceHolder.setVisibility(couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    couponList.rebuildViews();
                }
            });
        } else
        {
            // The cached root view may still be attached to a previous parent. endViewTransition
            // finishes any pending removal animation, and removeView detaches it. Returning a view
            // that still has a parent would make the framework's addView throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
            {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Read on every call, including when the cached view is reused, so tabChoice is always set
        // before loadWallet runs from onActivityCreated.
        tabChoice = getArguments().getString("config_tab_choice");
        return rootView;
    }

    private CoinChoiceAdapter choiceAdapter;
    private GridView choiceGrid;
    private CoinChoiceListener choiceListener;
    private CouponListAdapter couponAdapter;
    private LoadingView couponLoading;
    private View couponPanel;
    private MuMuLinearListView couponList;
    private View couponPlaceHolder;
    private View couponTab;
    private TextView rateText;
    private View walletTab;
    private LoadingView loadingView;
    private View coinTab;
    private View coinTabRedDot;

    private View couponTabRedDot;
    private View coinPanel;
    private View coinLoading;
    private TextView balanceText;
    private View rootView;
    private String tabChoice;
    /**
     * Both values come from the last successful coin fetch and stay 0 until then.
     */
    private int rate;
    private int customChoiceId;
    private CouponExchangeView exchangeView;

    /**
     * Callbacks from grid cells. onCoinLevelClick is for the custom amount cell and
     * onCoinChoiceClick is for a fixed choice.
     */
    private interface CoinChoiceListener
    {
        void onCoinLevelClick(int rate);

        void onCoinChoiceClick(CoinExchangeResponse.ExchangeChoice choice);
    }

    /**
     * Backs the coin grid with the server's choices followed by one extra custom cell.
     */
    private class CoinChoiceAdapter
        extends BaseAdapter
    {
        private ArrayList<CoinExchangeResponse.ExchangeChoice> choices;
        private CoinChoiceListener listener;
        private ImageLoader imageLoader;
        private ImageLoader.ImageOptions displayOptions;

        /**
         * An ImageLoader with result caching is created per adapter to load the promotion icons
         * named by each choice's label.
         */
        public CoinChoiceAdapter(ArrayList<CoinExchangeResponse.ExchangeChoice> choices, long rate, CoinChoiceListener listener)
        {
            this.choices = choices;
            this.listener = listener;
            imageLoader = new ImageLoader(WalletFragment.this.getActivity());
            displayOptions = new ImageLoader.ImageOptions().setCacheResult(true);
        }

        /**
         * For example, 6 choices give 7 cells, and position 6 is the custom cell.
         */
        @Override
        public int getCount()
        {
            // The last cell is the custom amount entry
            return choices.size() + 1;
        }

        /**
         * Positions inside the list return the choice; the extra last position returns the marker
         * string "custom".
         */
        @Override
        public Object getItem(int position)
        {
            if (position < choices.size())
            {
                return choices.get(position);
            }
            return "custom";
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Recycles the cell view when one is given. Normal and custom content are toggled with
         * INVISIBLE rather than GONE, so every cell keeps the same size. The click listener is
         * reassigned on each call, so a recycled cell always acts on its current position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                view = View.inflate(WalletFragment.this.getActivityContext(), ResourceHelper.getResId("layout", "mumu_sdk_coin_choice_item"), null);
            }
            TextView priceText = (TextView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_price"));
            TextView coinsText = (TextView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_coins"));
            View customView = (TextView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_custom"));
            View normalView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_normal"));
            ImageView activityIcon = (ImageView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_choice_activity_iv"));
            if (position < choices.size())
            {
                normalView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
                final CoinExchangeResponse.ExchangeChoice choice = choices.get(position);
                // The price is followed by a fixed suffix character, and the coin count by the
                // coin unit string resource.
                priceText.setText(String.format("%s\u5143", choice.price));
                coinsText.setText(String.format("%s%s", choice.coins,
                        WalletFragment.this.getString(ResourceHelper.getResId("string", "mumu_sdk_coin_unit"))));
                // A non-empty label is loaded as an image into the activity icon. With an empty
                // label the icon's visibility is left unchanged.
                if (!TextUtils.isEmpty(choice.label))
                {
                    activityIcon.setVisibility(View.VISIBLE);
                    imageLoader.display(choice.label, activityIcon, displayOptions);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked)
                    {
                        listener.onCoinChoiceClick(choice);
                    }
                });
            } else
            {
                normalView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked)
                    {
                        // Reads the fragment's rate at click time, so it uses the value stored by
                        // the latest coin fetch.
                        listener.onCoinLevelClick(WalletFragment.this.rate);
                    }
                });
            }
            return view;
        }
    }

}
