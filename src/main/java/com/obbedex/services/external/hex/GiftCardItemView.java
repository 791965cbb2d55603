package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 礼品卡列表的一项：名称、余额、有效期、本单抵扣，点击勾选/取消
 */
public class GiftCardItemView extends RelativeLayout {

    private TextView nameView;
    private TextView balanceView;
    private TextView validTimeView;
    private TextView rebateView;
    private ImageView checkView;
    private GiftCardItemCallback callback;
    private String cardId;
    private boolean checked;

    public GiftCardItemView(Context context) {
        super(context);
        initView();
    }

    private static String formatPrice(int price) {
        int yuan = price / 100;
        int fen = price % 100;
        return "￥" + yuan + "." + (fen < 10 ? "0" : "") + fen;
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_gift_card_item"), this, true);
        nameView = (TextView) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_item_name"));
        balanceView = (TextView) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_item_balance"));
        validTimeView = (TextView) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_item_valid_time"));
        rebateView = (TextView) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_item_rebate"));
        checkView = (ImageView) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_item_check"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCardChecked(cardId, !checked);
                }
            }
        });
    }

    public void setGiftCardItemCallback(GiftCardItemCallback callback) {
        this.callback = callback;
    }

    /**
     * @param card     礼品卡
     * @param cardInfo 本单选中时的抵扣信息，未选中为 null
     */
    public void bind(GiftCard card, CardInfo cardInfo) {
        cardId = card.getCardId();
        checked = cardInfo != null;
        nameView.setText(card.getCardName());
        balanceView.setText(formatPrice(card.getCardBalanceValue()));
        validTimeView.setText(card.getValidStartTimeFormat() + " - " + card.getValidEndTimeFormat());
        if (checked) {
            rebateView.setVisibility(View.VISIBLE);
            rebateView.setText("抵扣 " + formatPrice(cardInfo.getCardRebateInt()));
        } else {
            rebateView.setVisibility(View.GONE);
        }
        checkView.setImageResource(ResourceHelper.getResId("drawable",
                checked ? "mumu_sdk_icon_pay_selected" : "mumu_sdk_icon_pay_no_selected"));
    }

    public interface GiftCardItemCallback {
        void onCardChecked(String cardId, boolean isChecked);
    }
}
