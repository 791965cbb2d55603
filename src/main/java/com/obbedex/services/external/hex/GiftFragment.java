/*
 * Lists the user's gift packs fetched through AccountApi.fetchGiftList. loadGifts switches between
 * four states: loading, list, empty placeholder and reload-on-failure. Each row shows the name,
 * validity dates, content and code, plus a copy button and usage instructions. All of these are
 * dimmed when the gift has expired. Instructions that overflow one line collapse behind a
 * more/less toggle. bindItem reads a state byte stored on each gift, TextOverflowListener measures
 * the text once after layout, and row clicks flip the state and rebind.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 礼包列表界面
 */
public class GiftFragment extends BaseFragment implements FragmentBackHandler {
    private ListView listView;
    private TextView placeHolderView;
    private LoadingView loadingView;
    private View reloadLayout;

    /**
     * Read by GiftAdapter on every count and getItem; each successful load replaces it.
     */
    private ArrayList<GiftListResponse.Gift> giftList;
    private GiftAdapter adapter;

    /**
     * Caches a row's subviews. bindItem's click listener also finds it through the item layout's
     * tag.
     */
    private static final class GiftViewHolder {
        private View itemLayout;
        private TextView titleView, dataView, contentView;
        private TextView instructionsView;
        private ImageView outdatedIcon;
        private ImageView moreIcon;

        private TextView codeView;
        private TextView copyButton;
    }

    /**
     * Reads the fragment's giftList field directly and keeps no copy of its own.
     */
    public final class GiftAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private SimpleDateFormat dateFormat;

        private GiftAdapter() {
            // Pattern is year.month.day with two-digit month and day, in the device's default
            // locale.
            dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Gift times come in seconds and Date takes milliseconds, so 86400 becomes 86400000 ms.
         */
        private String formatTime(long time) {
            return dateFormat.format(new Date(time * 1000));
        }

        @Override
        public int getCount() {
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public GiftListResponse.Gift getItem(int position) {
            return giftList == null ? null : giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder = null;
            // Inflates a fresh row and builds a new holder unless the recycled view carries a
            // GiftViewHolder tag.
            if (convertView == null || !(convertView.getTag() instanceof GiftViewHolder)) {
                convertView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_gift_item"), parent, false);

                holder = new GiftViewHolder();
                holder.itemLayout = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_layout"));
                holder.titleView = (TextView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_title"));
                holder.dataView = (TextView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_data"));
                holder.contentView = (TextView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_content"));

                holder.instructionsView = (TextView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_instructions"));
                holder.outdatedIcon = (ImageView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_outdated"));
                holder.moreIcon = (ImageView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_more"));

                holder.codeView = (TextView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_code"));
                holder.copyButton = (TextView)convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_item_copy"));
            } else {
                holder = (GiftViewHolder)convertView.getTag();
            }

            // getItem returns null only when giftList is null; the row is then returned unbound.
            final GiftListResponse.Gift model = getItem(position);
            if (model != null) {
                holder.titleView.setText(model.getName());
                holder.dataView.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_gift_valid_time")), formatTime(model.getBeginUseTime()), formatTime(model.getExpiredTime())));
                holder.contentView.setText(model.getContent());

                final String giftCode = model.getSn();
                // The copy listener is replaced on every bind, so it always copies the code of the
                // gift currently in this row.
                holder.codeView.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_gift_code")), giftCode));
                holder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is empty. If the clipboard service is missing, the copy
                        // is skipped but the copied toast still shows.
                        ClipData clip = ClipData.newPlainText("", giftCode);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }

                        Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_gift_copied")));
                    }
                });

                // Expired gifts hide the copy button, show the outdated icon and switch the title
                // and body text to the 50 colour variants.
                final boolean isOutdated = model.isExpired();
                holder.copyButton.setVisibility(isOutdated ? View.GONE : View.VISIBLE);

                holder.outdatedIcon.setVisibility(isOutdated ? View.VISIBLE : View.GONE);

                final int color = getResources().getColor(ResourceHelper.getResId("color", isOutdated ? "mumu_sdk_global_black_50" : "mumu_sdk_global_black"));
                holder.titleView.setTextColor(getResources().getColor(ResourceHelper.getResId("color", isOutdated ? "mumu_sdk_global_brand_light_50" : "mumu_sdk_global_brand_light")));
                holder.dataView.setTextColor(color);
                holder.contentView.setTextColor(color);
                holder.instructionsView.setTextColor(color);
                holder.codeView.setTextColor(color);

                // The instructions text is set before bindItem because the overflow measurement
                // reads it.
                holder.instructionsView.setText(model.getInstructions());
                bindItem(holder, model);
            }

            return convertView;
        }
    }

    /**
     * 绑定礼包使用说明控件
     */
    public static void bindItem(GiftViewHolder holder, GiftListResponse.Gift model) {
        // Uses the gift's state byte. 0 means not yet measured, 1 means the text fits, 2 means
        // collapsed to one line, and 3 means expanded. States 0 and 1 hide the toggle and drop the
        // row click, and 0 also registers a one-shot TextOverflowListener. For example, a gift at
        // 0 is measured as overflowing, set to 2 and rebound collapsed. A tap then sets 3 and
        // expands it, and a second tap returns it to 2. Any other value changes nothing.
        if (holder != null && model != null) {
            switch (model.getMore()) {
                case 0:
                case 1:
                    holder.moreIcon.setVisibility(View.INVISIBLE);
                    holder.moreIcon.setTag(null);

                    holder.itemLayout.setTag(null);
                    holder.itemLayout.setOnClickListener(null);
                    if (model.getMore() == 0) {
                        // The listener sits on the instructions view, so it fires after the next
                        // layout pass, when the real width is known.
                        holder.instructionsView.addOnLayoutChangeListener(new TextOverflowListener(holder, model));
                    }

                    return;
                case 2:
                    holder.instructionsView.setSingleLine(true);
                    // The gift is stored on moreIcon and the holder on itemLayout so the click
                    // handler can recover both from the clicked view.
                    holder.moreIcon.setTag(model);
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    holder.moreIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_gift_item_more_bg"));

                    holder.itemLayout.setTag(holder);
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof GiftViewHolder) {
                                GiftViewHolder holder = (GiftViewHolder)v.getTag();
                                if (holder.moreIcon != null && holder.moreIcon.getTag() instanceof GiftListResponse.Gift) {
                                    GiftListResponse.Gift item = (GiftListResponse.Gift)holder.moreIcon.getTag();
                                    // Changing the gift object itself means the expanded state
                                    // survives rebinding from the list.
                                    item.setMore((byte) 3);
                                    bindItem(holder, item);
                                }
                            }
                        }
                    });

                    return;
                case 3:
                    holder.instructionsView.setSingleLine(false);
                    holder.moreIcon.setTag(model);
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    holder.moreIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_gift_item_less_bg"));

                    holder.itemLayout.setTag(holder);
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof GiftViewHolder) {
                                GiftViewHolder holder = (GiftViewHolder)v.getTag();
                                if (holder.moreIcon != null && holder.moreIcon.getTag() instanceof GiftListResponse.Gift) {
                                    GiftListResponse.Gift item = (GiftListResponse.Gift)holder.moreIcon.getTag();
                                    // Tapping an expanded row collapses it back to state 2.
                                    item.setMore((byte) 2);
                                    bindItem(holder, item);
                                }
                            }
                        }
                    });

                    return;
            }
        }
    }

    /**
     * 监听控件TextView说明内容是否超出了范围
     */
    public static final class TextOverflowListener implements View.OnLayoutChangeListener {
        /**
         * Holds the row and gift only until the first layout callback, then drops both.
         */
        private GiftViewHolder holder;
        private GiftListResponse.Gift gift;

        TextOverflowListener(GiftViewHolder holder, GiftListResponse.Gift gift) {
            this.holder = holder;
            this.gift = gift;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (holder != null && gift != null) {
                TextView textView = holder.instructionsView;
                // Removes itself first so the measurement runs only once, even though bindItem
                // triggers another layout.
                textView.removeOnLayoutChangeListener(this);

                int visibleWidth = textView.getWidth();
                // Compares the text's single-line width in pixels with the view width. For
                // example, 420 px of text in a 300 px view overflows and gets state 2, while 280
                // px gets state 1.
                float textLength = textView.getPaint().measureText(textView.getText().toString());

                boolean isOverflow = visibleWidth < textLength;

                gift.setMore(isOverflow ? (byte) 2 : (byte) 1);
                GiftFragment.bindItem(holder, gift);
            }

            // With the references cleared, any later callback finds nulls and does nothing.
            holder = null;
            gift = null;
        }
    }

    public GiftFragment() {

    }

    public static GiftFragment newInstance() {
        return new GiftFragment();
    }

    public void loadGifts() {
        // Every request starts from the loading state, so a retry from the reload button looks the
        // same as the first load.
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        placeHolderView.setVisibility(View.GONE);

        // Failures arrive through showToast. This override shows the reload layout and does not
        // call super.
        final ActivityCallback<GiftListResponse> callback = new ActivityCallback<GiftListResponse>(GiftFragment.this.getActivity()) {
            @Override
            public void onSuccess(GiftListResponse response) {
                giftList = response.getGiftList();

                loadingView.setVisibility(View.GONE);
                placeHolderView.setVisibility(giftList.isEmpty() ? View.VISIBLE : View.GONE);

                listView.setVisibility(giftList.isEmpty() ? View.GONE : View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);

                // A new adapter is built for each load instead of notifying the old one.
                adapter = new GiftAdapter();
                listView.setAdapter(adapter);
            }

            @Override
            public void showToast(String msg) {
                reloadLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                placeHolderView.setVisibility(View.GONE);
            }
        };
        AccountApi.getInstance().fetchGiftList(callback);
    }

    /**
     * Returns false, so this fragment does not claim the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_gift_layout"), container, false);

        TitleBarView titleBar = (TitleBarView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The back arrow calls back() while the close button calls close().
        titleBar.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceHelper.getResId("string", "mumu_sdk_gift_title")));

        listView = (ListView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_list"));
        placeHolderView = (TextView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_place_holder"));
        loadingView = (LoadingView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_loading"));
        reloadLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_reload_layout"));

        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_reload_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGifts();
            }
        });

        // Loading starts as soon as the four state views are found, which loadGifts needs.
        loadGifts();
        return view;
    }
}
