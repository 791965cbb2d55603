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

    public static WalletFragment newInstance(String s)
    {
        Bundle bundle = new Bundle();
        bundle.putString("config_tab_choice", s);
        WalletFragment walletfragment = new WalletFragment();
        walletfragment.setArguments(bundle);
        return walletfragment;
    }

    private void bindWallet(UnreadCountResponse unreadcountresponse)
    {
        View clickTab;
        if (unreadcountresponse == null)
        {
            walletTab.setVisibility(0);
            coinTab.setVisibility(0);
            couponTab.setVisibility(0);
            clickTab = coinTab;
        } else
        {
            if (unreadcountresponse.data != null && unreadcountresponse.data.coin != null && unreadcountresponse.data.coin.enabled)
            {
                walletTab.setVisibility(0);
                coinTab.setVisibility(0);
                if (unreadcountresponse.data.coin.unReadCount > 0)
                {
                    coinTabRedDot.setVisibility(0);
                }
            }
            if (unreadcountresponse.data != null && unreadcountresponse.data.coupon != null && unreadcountresponse.data.coupon.enabled)
            {
                walletTab.setVisibility(0);
                couponTab.setVisibility(0);
                if (unreadcountresponse.data.coupon.unReadCount > 0)
                {
                    couponTabRedDot.setVisibility(0);
                }
            }
            String selectedTab = getSelectedTab(unreadcountresponse);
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
                if ("coupon".equals(tabChoice) || coinTab.getVisibility() != 0)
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
        clickTab.performClick();
    }

    private String getSelectedTab(UnreadCountResponse unreadcountresponse)
    {
        boolean flag;
        boolean flag1;
        if (unreadcountresponse.data != null && unreadcountresponse.data.coin != null && unreadcountresponse.data.coin.isSelected
                && ("wallet".equals(tabChoice) || "coin_recharge".equals(tabChoice)) && coinTab.getVisibility() == 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (unreadcountresponse.data != null && unreadcountresponse.data.coupon != null && unreadcountresponse.data.coupon.isSelected
                && ("wallet".equals(tabChoice) || "coupon".equals(tabChoice)) && couponTab.getVisibility() == 0)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (flag && flag1)
        {
            return "coin_recharge";
        }
        if (flag)
        {
            return "coin_recharge";
        }
        if (flag1)
        {
            return "coupon";
        } else
        {
            return "NONE";
        }
    }

    private void openLink(String s)
    {
        Logger2.log(new Object[] {
            s
        });
        WebDialogFragment.showDialog(getActivity(), s);
    }

    private void loadCoinChoices()
    {
        coinTabRedDot.setVisibility(8);
        HttpApi.getInstance().fetchAccountInfo(new ActivityCallback<CoinExchangeResponse>(getActivity()) {

            @Override
            public void onSuccess(CoinExchangeResponse coinexchangeresponse)
            {
                super.onSuccess(coinexchangeresponse);
                coinLoading.setVisibility(8);
                rate = coinexchangeresponse.data.rate;
                customChoiceId = coinexchangeresponse.data.customChoiceId;
                balanceText.setText(String.valueOf(coinexchangeresponse.data.balance));
                choiceAdapter = new CoinChoiceAdapter(coinexchangeresponse.data.choices, coinexchangeresponse.data.rate, choiceListener);
                choiceGrid.setAdapter(choiceAdapter);
            }

            @Override
            public void showToast(String s)
            {
                super.showToast(s);
                coinLoading.setVisibility(8);
            }
        });
    }

    private void loadCoupons()
    {
        couponTabRedDot.setVisibility(8);
        HttpApi.getInstance().fetchUnusedCoupons(new ActivityCallback<CouponResponse>(getActivity()) {

            @Override
            public void onSuccess(CouponResponse couponresponse)
            {
                couponAdapter.setItems(couponresponse.getCoupons());
                couponPlaceHolder.setVisibility(couponresponse.getCode() == 0 && couponresponse.getCoupons() != null
                        && !couponresponse.getCoupons().isEmpty() ? 8 : 0);
                couponList.rebuildViews();
                couponLoading.setVisibility(8);
            }

            @Override
            public void showToast(String s)
            {
                super.showToast(s);
                couponPlaceHolder.setVisibility(0);
                couponLoading.setVisibility(8);
            }
        });
    }

    private void loadWallet()
    {
        resetWalletViews();
        HttpApi.getInstance().fetchRealNameInfo(new ApiResponseCallback<UnreadCountResponse>(getActivity()) {

            @Override
            public void onSuccess(UnreadCountResponse unreadcountresponse)
            {
                if (!WalletFragment.this.isAdded())
                {
                    return;
                }
                bindWallet(unreadcountresponse);
                hideLoading();
            }

            @Override
            public void onError(int i, String s)
            {
                if (!WalletFragment.this.isAdded())
                {
                    return;
                }
                ToastUtil.show(s);
                hideLoading();
            }
        });
    }

    private void hideLoading()
    {
        loadingView.hide();
    }

    private void resetWalletViews()
    {
        loadingView.show();
        walletTab.setVisibility(4);
        coinPanel.setVisibility(8);
        couponPanel.setVisibility(8);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        couponAdapter = new CouponListAdapter(getActivityContext(), false);
        couponAdapter.enablePlainMode();
        couponList.setAdapter(couponAdapter);
        loadWallet();
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        resizeFragmentContainer(getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width")), getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_pay_diaolog_height")));
        if (rootView == null)
        {
            rootView = layoutinflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_wallet_display"), viewgroup, false);
            TitleBarView titlebarview = (TitleBarView)rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
            titlebarview.setCloseClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    if (closeWithCheckPayStatus())
                    {
                        return;
                    }
                    close();
                }
            });
            titlebarview.showBackTitle(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    back();
                }
            }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_wallet_title")));
            titlebarview.setBackTextSize(mAc.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_text_large")));
            titlebarview.setSubTitle(getString(ResourceHelper.getResId("string", "mumu_sdk_wallet_bill")), true, new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    entry(BillFragment.newInstance(), true);
                }
            });
            walletTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab"));
            coinTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coin"));
            coinTabRedDot = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coin_red_dot"));
            couponTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coupon"));
            couponTabRedDot = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wallet_tab_coupon_red_dot"));
            loadingView = (LoadingView)rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_display_loading"));
            coinTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    coinTab.setSelected(true);
                    couponTab.setSelected(false);
                    coinPanel.setVisibility(0);
                    couponPanel.setVisibility(8);
                    loadCoinChoices();
                }
            });
            couponTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    AnalyticsEvents.trackEvent("coupon_clicked");
                    coinTab.setSelected(false);
                    couponTab.setSelected(true);
                    coinPanel.setVisibility(8);
                    couponPanel.setVisibility(0);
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
            choiceListener = new CoinChoiceListener() {

                @Override
                public void onCoinLevelClick(int l)
                {
                    HashMap<String, Object> hashmap = new HashMap<>();
                    hashmap.put("coin_level_id", customChoiceId);
                    AnalyticsEvents.trackEventMap("coin_level_clicked", hashmap);
                    entry(CustomRechargeFragment.newInstance(l, customChoiceId), true);
                }

                @Override
                public void onCoinChoiceClick(CoinExchangeResponse.ExchangeChoice choice)
                {
                    if (choice == null)
                    {
                        return;
                    }
                    HashMap<String, Object> hashmap = new HashMap<>();
                    hashmap.put("coin_level_id", choice.choiceId);
                    AnalyticsEvents.trackEventMap("coin_level_clicked", hashmap);
                    HttpApi.getInstance().fetchPayOrders(choice.price, choice.coins, choice.getChoiceId(), new ApiResponseCallback<OrderInfo>(WalletFragment.this.mAc) {

                        @Override
                        public void onSuccess(OrderInfo orderinfo)
                        {
                            if (!WalletFragment.this.isAdded())
                            {
                                return;
                            }
                            HashMap<String, Object> hashmap = new HashMap<>();
                            hashmap.put("by_coin_product_id", orderinfo.data.productId);
                            hashmap.put("by_coin_product_name", orderinfo.data.productName);
                            hashmap.put("by_coin_product_price", orderinfo.data.productPrice);
                            AnalyticsEvents.trackEventMap("by_coin_pay_page", hashmap);
                            Activity activity = WalletFragment.this.mAc;
                            String s = orderinfo.data.orderId;
                            String s1 = String.valueOf(orderinfo.data.productId);
                            String s2 = orderinfo.data.productName;
                            String s3 = String.valueOf(orderinfo.data.productPrice);
                            String s4 = orderinfo.data.notify_url;
                            LaunchManager.launchPay(activity, s, s1, s2, s3, s4, null, "", "", 2);
                        }

                        @Override
                        public void onError(int l, String s)
                        {
                            if (!WalletFragment.this.isAdded())
                            {
                                return;
                            }
                            ToastUtil.show(s);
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
            exchangeView.setResultListener(new CouponExchangeView.OnExchangeResultListener() {

                @Override
                public void onResult(CouponResponse.Coupon coupon)
                {
                    couponAdapter.addItem(coupon);
                    couponPlaceHolder.setVisibility(couponAdapter.isEmpty() ? 0 : 8);
                    couponList.rebuildViews();
                }
            });
        } else
        {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
            {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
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
    private int rate;
    private int customChoiceId;
    private CouponExchangeView exchangeView;

    private interface CoinChoiceListener
    {
        void onCoinLevelClick(int rate);

        void onCoinChoiceClick(CoinExchangeResponse.ExchangeChoice choice);
    }

    private class CoinChoiceAdapter
        extends BaseAdapter
    {
        private ArrayList<CoinExchangeResponse.ExchangeChoice> choices;
        private CoinChoiceListener listener;
        private ImageLoader imageLoader;
        private ImageLoader.ImageOptions displayOptions;

        public CoinChoiceAdapter(ArrayList<CoinExchangeResponse.ExchangeChoice> choices, long rate, CoinChoiceListener listener)
        {
            this.choices = choices;
            this.listener = listener;
            imageLoader = new ImageLoader(WalletFragment.this.getActivity());
            displayOptions = new ImageLoader.ImageOptions().setCacheResult(true);
        }

        @Override
        public int getCount()
        {
            // The last cell is the custom amount entry
            return choices.size() + 1;
        }

        @Override
        public Object getItem(int i)
        {
            if (i < choices.size())
            {
                return choices.get(i);
            }
            return "custom";
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup)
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
            if (i < choices.size())
            {
                normalView.setVisibility(0);
                customView.setVisibility(4);
                final CoinExchangeResponse.ExchangeChoice choice = choices.get(i);
                priceText.setText(String.format("%s\u5143", choice.price));
                coinsText.setText(String.format("%s%s", choice.coins,
                        WalletFragment.this.getString(ResourceHelper.getResId("string", "mumu_sdk_coin_unit"))));
                if (!TextUtils.isEmpty(choice.label))
                {
                    activityIcon.setVisibility(0);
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
                normalView.setVisibility(4);
                customView.setVisibility(0);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked)
                    {
                        listener.onCoinLevelClick(WalletFragment.this.rate);
                    }
                });
            }
            return view;
        }
    }

}
