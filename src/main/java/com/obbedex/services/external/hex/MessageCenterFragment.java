/*
 * Shows the user's messages in a dialog-sized page, four per page, with previous and next buttons
 * and a red dot on unread items. onCreateView shows any list cached in UserSessionManager for the
 * current uid and then asks loadMessages for newer items, or does a full first load when there is
 * no cache. loadMessages merges the results into messages and saves them back to
 * UserSessionManager. The next button requests more items when the page reaches the end of the
 * held list. refreshViews redraws the page number, buttons and list after every change, and the
 * loading flag allows one request in flight at a time.
 */
package com.obbedex.services.external.hex;

import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** 消息中心页面 */
public class MessageCenterFragment extends BaseFragment implements FragmentBackHandler {

  /**
   * All held messages in display order; the adapter shows the slice that belongs to currentPage.
   */
  private ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
  private View progressView;
  private View errorView;
  private View emptyView;
  private View contentView;
  private MessageAdapter adapter;
  /**
   * 1-based page index.
   */
  private int currentPage = 1;
  private TextView pageNumberView;
  private View prevButton;
  private View nextButton;
  /**
   * Set once an append request (operator 2) returns no items; after that, no further append is
   * requested.
   */
  private boolean noMoreData = false;
  /**
   * True while a fetchHistory request is in flight. It drops new loads and, in refreshViews,
   * disables the fallback that enables next.
   */
  private boolean loading = false;
  /**
   * Last merged result. It is written back to UserSessionManager after each load and when an
   * item's red dot is cleared.
   */
  private MessageList messageResult;

  private class MessageAdapter extends BaseAdapter {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private ShapeDrawable redDotDrawable = new ShapeDrawable();

    MessageAdapter() {
      redDotDrawable.setShape(new OvalShape());
      redDotDrawable
          .getPaint()
          .setColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_scarlet")));
      int size =
          getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_uc_message_redot"));
      // The bounds are centred vertically on the text line: size 10 gives 0..10 across and -5..5
      // down. setCompoundDrawables uses these bounds rather than an intrinsic size.
      redDotDrawable.setBounds(0, -size / 2, size, size / 2);
    }

    @Override
    public int getCount() {
      // Number of items on the current page: 4, unless this is the last, partial page. With 10
      // messages, page 2 gives 4 and page 3 gives 10 - 8 = 2.
      int count = 4;
      int last = currentPage * count;
      if (last <= messages.size()) {
        return count;
      }
      return messages.size() - (last - count);
    }

    @Override
    public MessageInfo getItem(int position) {
      int number = 4;
      // Page offset plus position, so page 3, position 1 is index 9.
      return messages.get(number * (currentPage - 1) + position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View contentView = convertView;
      if (contentView == null) {
        int res = ResourceHelper.getResId("layout", "mumu_sdk_uc_message_item");
        contentView = LayoutInflater.from(getActivity()).inflate(res, parent, false);
      }
      MessageInfo message = getItem(position);
      TextView typeView = (TextView) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_type"));
      {
        int strId = 0;
        // Type 1 gets the sys label; any other type gets the user label.
        if (message.getMsgType() == 1) {
          strId = ResourceHelper.getResId("string", "mumu_sdk_user_center_message_sys");
        } else {
          strId = ResourceHelper.getResId("string", "mumu_sdk_user_center_message_user");
        }
        typeView.setText(strId);
      }

      TextView titleView = (TextView) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_title"));
      titleView.setText(message.getTitle());
      titleView.setCompoundDrawablePadding(
          getResources()
              .getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_message_redot_margin")));
      // Redot 2 shows the dot after the title; clicking the item changes it to 1.
      if (message.getRedot() == 2) {
        titleView.setCompoundDrawables(null, null, redDotDrawable, null);
      } else {
        titleView.setCompoundDrawables(null, null, null, null);
      }

      TextView dateView = (TextView) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_dat"));
      // Created time is in seconds, and 1000L keeps the conversion to milliseconds in long
      // arithmetic.
      dateView.setText(dateFormat.format(new Date(message.getCreatedTime() * 1000L)));
      return contentView;
    }
  }

  @Override
  public boolean onBackPressed() {
    back();
    return true;
  }

  /**
   * Operator 1 puts fetched items in front, with sinceId 0 meaning a first full load. Operator 2
   * appends items after sinceId at the end. A call made while another is loading is dropped, not
   * queued.
   */
  private void loadMessages(final int sinceId, final int operator) {
    if (loading) {
      return;
    }
    loading = true;
    HttpApi.getInstance().fetchHistory(
        sinceId,
        operator,
        new ApiResponseCallback<MessageListResponse>(getActivity()) {

          @Override
          public void onSuccess(MessageListResponse history) {
            loading = false;
            progressView.setVisibility(View.GONE);
            // An empty first load shows the empty view and leaves the list and the buttons
            // untouched.
            if (sinceId == 0
                && operator == 1
                && (history.getItems() == null || history.getItems().size() <= 0)) {
              emptyView.setVisibility(View.VISIBLE);
            } else {
              MessageList messageList = MessageList.convert(history);
              // Tagged with the current uid, which onCreateView later uses to look the cache up by
              // uid.
              messageList.setUid(UserSessionManager.getInstance().getUid());
              ArrayList<MessageInfo> messageArrayList = messageList.getItems();
              if (null == messageArrayList) {
                messageArrayList = new ArrayList<MessageInfo>();
                messageList.setItems(messageArrayList);
              }
              switch (operator) {
                case 1:
                  // Flush 1 makes the fetched items replace the held ones; otherwise the held
                  // items follow the fetched ones.
                  if (history.getFlush() != 1) {
                    messageArrayList.addAll(messages);
                  }
                  messages = messageArrayList;
                  break;
                case 2:
                  // An empty append means the end of the list was reached.
                  if (messageArrayList.size() <= 0) {
                    noMoreData = true;
                  } else {
                    messages.addAll(messageArrayList);
                  }
                  // The saved result holds the whole merged list, not just the fetched batch.
                  messageList.setItems(messages);
                  break;
              }
              messageResult = messageList;
              UserSessionManager.getInstance().setRole(messageResult);
              refreshViews();
            }
          }

          @Override
          public void onError(int code, String message) {
            loading = false;
            progressView.setVisibility(View.GONE);
            // Only a failed first load shows the retry view. Other failures just redraw, which
            // re-enables next now that loading is false.
            if (sinceId == 0 && operator == 1) {
              errorView.setVisibility(View.VISIBLE);
            } else {
              refreshViews();
            }
          }
        });
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Resources resources = getResources();
    // Sizes the host container to the dialog dimensions before inflating.
    resizeFragmentContainer(
        resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width")),
        resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_height")));
    View contentView =
        inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_message"), container, false);

    TitleBarView titleBarView =
        (TitleBarView)
            contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
    titleBarView.setCloseClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            close();
          }
        });
    titleBarView.showBackTitle(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            back();
          }
        },
        getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_message_title")));

    progressView =
        contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_progress"));

    errorView =
        contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_refresh_layout"));
    errorView
        .findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_refresh"))
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                // Retry swaps the error view for the progress view and repeats the first full
                // load.
                loadMessages(0, 1);
              }
            });

    emptyView = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_empty_layout"));

    this.contentView = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_layout"));

    ListView listView = (ListView) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_list"));
    adapter = new MessageAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String url =
                HttpApi.getInstance().buildMessageUrl(adapter.getItem(position).getId());
            WebLinkFragment feedbackFragment = WebLinkFragment.newInstance(url);
            entry(feedbackFragment, true);
            // Opening an unread message marks it as read and saves messageResult back to
            // UserSessionManager.
            if (adapter.getItem(position).getRedot() == 2) {
              adapter.getItem(position).setRedot(1);
              UserSessionManager.getInstance().setRole(messageResult);
            }
          }
        });

    pageNumberView =
        (TextView)
            contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_message_indicator_number"));
    pageNumberView.setText((Integer.valueOf(currentPage).toString()));
    prevButton =
        contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_message_indicator_pre"));
    // Both buttons stay disabled until the first refreshViews call.
    prevButton.setEnabled(false);
    prevButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            currentPage--;
            refreshViews();
          }
        });
    nextButton =
        contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_message_indicator_next"));
    nextButton.setEnabled(false);
    nextButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int pageSize = 4;
            currentPage++;
            // Reaching or passing the end of the held list requests an append after the last held
            // id, unless the end was already reached.
            if (currentPage * pageSize >= messages.size() & noMoreData == false) {
              loadMessages(messages.get(messages.size() - 1).getId(), 2);
            }
            // Page count rounds up, so 10 messages give 2 + 1 = 3 pages. The page is clamped to
            // 1..count: with 8 messages, moving to page 3 stays on page 2 until the append adds
            // items and next is tapped again.
            int tempPageCount =
                messages.size() / pageSize
                    + (messages.size() % pageSize > 0 ? 1 : 0);
            currentPage = Math.max(1, Math.min(currentPage, tempPageCount));
            refreshViews();
          }
        });

    MessageList messageList = UserSessionManager.getInstance().getRoleByUid(UserSessionManager.getInstance().getUid());
    // With no cached list, a full first load runs. Otherwise the cached list is shown at once, and
    // items relative to its first id are fetched with operator 1 and placed in front.
    if (null == messageList
        || null == messageList.getItems()
        || messageList.getItems().size() <= 0) {
      loadMessages(0, 1);
    } else {
      messages = messageList.getItems();
      refreshViews();
      loadMessages(messages.get(0).getId(), 1);
    }
    LegacySdkApi.clearUser("消息");
    return contentView;
  }

  private void refreshViews() {
    int pageSize = 4;
    contentView.setVisibility(View.VISIBLE);
    pageNumberView.setText((Integer.valueOf(currentPage).toString()));
    prevButton.setEnabled(currentPage == 1 ? false : true);
    // Next is enabled when held items run past this page, or when more may still be fetched and no
    // request is in flight.
    nextButton.setEnabled(
        ((currentPage * pageSize < messages.size()) || (noMoreData == false && loading == false))
            ? true
            : false);
    adapter.notifyDataSetChanged();
  }

  public static MessageCenterFragment newInstance() {
    return new MessageCenterFragment();
  }
}
