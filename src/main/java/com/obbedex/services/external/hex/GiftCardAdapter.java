/*
 * Feeds a list of gift cards to a list view, with an optional notice row appended after the cards.
 * Each card row is a fresh GiftCardItemView bound to the card and to its matching CardInfo in
 * giftCardData, if there is one. The CardInfo list in giftCardData serves as the current
 * selection. When a row is checked or unchecked, the adapter rebuilds the full set of selected ids
 * from that list plus or minus the toggled card. It then maps those ids back to GiftCard objects
 * and hands them to the listener. updateData swaps in new selection data and a new limit and
 * redraws every row.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品卡专用 Adapter
 */
public class GiftCardAdapter extends BaseAdapter {
    private final Context context;
    private final List<GiftCard> cards;
    /**
     * Null until updateData is first called, which createItemView and collectCardIds treat the
     * same as an empty selection.
     */
    private GiftCardResponse giftCardData = null;
    /**
     * When zero or negative, any attempt to check a card is refused with onSelectionEmpty, while
     * unchecking still goes through.
     */
    private int limit;
    private final boolean showUnusableTip;
    private final GiftCardSelectionListener listener;
    /**
     * While true, dispatchSelection ignores every check change, so rows can toggle visually
     * without the listener hearing about it.
     */
    private boolean selectionLocked;

    public GiftCardAdapter(Context context, List<GiftCard> cards, boolean showUnusableTip, int limit, GiftCardSelectionListener listener) {
        this.context = context;
        this.cards = cards;
        this.showUnusableTip = showUnusableTip;
        this.limit = limit;
        this.listener = listener;

    }

    public void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }

    public GiftCardResponse getGiftCardData() {
        return this.giftCardData;
    }

    /**
     * Both values are replaced before notifyDataSetChanged, so every row built afterwards sees the
     * new selection and the new limit together.
     */
    public void updateData(GiftCardResponse giftCardData, int limit) {
        this.giftCardData = giftCardData;
        this.limit = limit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The notice row adds one to the count, so three cards with the notice give 4 rows, and
        // zero cards give 1.
        int count = showUnusableTip ? 1 : 0;
        if (cards != null) {
            count += cards.size();
        }

        return count;
    }

    @Override
    public Object getItem(int location) {
        int length = 0;

        if (cards != null) {
            length += cards.size();
        }

        // Only card positions resolve, so the notice row's position (cards.size()) returns null.
        if (location >= 0 && location < length) {
            return cards.get(location);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The notice is always the last row, so with three cards plus the notice, position 3
        // builds the notice view. convertView is never reused, and each call builds a new view.
        if (showUnusableTip && position == getCount() - 1) {
            return createUnusableTipView();
        }

        final Object o = getItem(position);
        if (o instanceof GiftCard) {
            return createItemView((GiftCard) o);
        }

        return null;
    }

    private View createItemView(GiftCard card) {
        if (card == null) {
            return null;
        }

        List<CardInfo> cards = null;
        if (giftCardData != null) {
            cards = giftCardData.getGiftCardDataList();
        }

        // The card's CardInfo is the first selection entry whose id equals the card's id. It stays
        // null when the card is not selected or no data has been set yet.
        CardInfo cardInfo = null;
        if (cards != null) {
            for (CardInfo c : cards) {
                String cardId = c.getCardId();
                if (cardId != null && cardId.equals(card.getCardId())) {
                    cardInfo = c;
                    break;
                }
            }
        }

        GiftCardItemView item = new GiftCardItemView(context);
        item.setGiftCardItemCallback(new GiftCardItemView.GiftCardItemCallback() {
            @Override
            public void onCardChecked(String cardId, boolean isChecked) {
                dispatchSelection(cardId, isChecked);
            }
        });
        item.bind(card, cardInfo);

        return item;
    }

    private View createUnusableTipView() {
        TextView tipView = new TextView(context);
        tipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Resources res = context.getResources();

        tipView.setGravity(Gravity.CENTER);
        tipView.setText(ResourceHelper.getResId("string", "mumu_sdk_select_gift_card_unusable_tip"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_16")));
        tipView.setTextColor(res.getColor(ResourceHelper.getResId("color", "mumu_sdk_tip_white")));

        return tipView;
    }

    private void dispatchSelection(String cardId, boolean isChecked) {
        // A null listener, a null id or a locked adapter all drop the event without any callback.
        if (selectionLocked || cardId == null || listener == null) {
            return;
        }

        if (limit <= 0 && isChecked) {
            listener.onSelectionEmpty();

            return;
        }

        // Example: the selection holds A and B and the user checks C, giving [C, A, B]. Unchecking
        // A instead gives [B].
        ArrayList<String> selectedCardIds = collectCardIds(cardId, isChecked);

        ArrayList<GiftCard> checkedCards = new ArrayList<>();

        // The result keeps the order of the adapter's own card list, not the order of the id list,
        // and cards without an id are never included.
        for (GiftCard card : cards) {
            String id = card.getCardId();
            if (id != null && selectedCardIds.contains(id)) {
                checkedCards.add(card);
            }
        }
        listener.onSelectionChanged(checkedCards);
    }

    private ArrayList<String> collectCardIds(String cardId, boolean isChecked) {
        ArrayList<String> selectedCardIds = new ArrayList<>();
        // The toggled id is added only when checked and is then skipped while copying the existing
        // selection, so unchecking removes it and checking it again does not duplicate it.
        if (isChecked) {
            selectedCardIds.add(cardId);
        }

        List<CardInfo> cardInfos = null;
        if (giftCardData != null) {
            cardInfos = giftCardData.getGiftCardDataList();
        }
        if (cardInfos != null) {
            for (CardInfo info : cardInfos) {
                String id = info.getCardId();
                if (id != null && !id.equals(cardId)) {
                    selectedCardIds.add(id);
                }
            }
        }

        return selectedCardIds;
    }

    public interface GiftCardSelectionListener {

        void onSelectionChanged(List<GiftCard> cards);

        void onSelectionEmpty();
    }
}
