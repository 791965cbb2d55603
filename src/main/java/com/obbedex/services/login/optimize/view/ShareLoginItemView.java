/*
 * Builds one row of a login-account list from an inflated layout, sizes its icon, text and remove
 * button in code, and binds a LoginAccount to its two text lines. Clicks on the row and on the
 * remove button are forwarded to the matching listener with the bound account, so neither fires
 * until bind has stored a non-null account. Hover enter and exit on either the row or the remove
 * button drive the row's selected state, with a short delayed recheck on exit. Attach and detach
 * are reported to an optional scroll bar so it can refresh its visibility.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.LoginAccount;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.view.MuMuVerticalScrollBar;

public class ShareLoginItemView extends RelativeLayout {

  private OnFirstClickListener firstListener = null;
  private OnRemoveClickListener removeListener = null;
  private LoginAccount item = null;
  private TextView firstTextView = null;
  private TextView secondTextView = null;
  private View removeView = null;
  private View rootView = null;
  private MuMuVerticalScrollBar scrollBar = null;

  public ShareLoginItemView(Context paramContext) {
    super(paramContext);
    this.initView();
  }

  /**
   * Any exception during inflation is logged and swallowed, so the view can be left partly built
   * with some fields still null; every later method null-checks the views it touches.
   */
  private void initView() {
    try {
      inflateViews(getContext());
    } catch (Exception e) {
      Logger2.logException(e);
    }
  }

  private void inflateViews(Context context) {
    if (context == null) {
      return;
    }

    // All sizes go through DisplayUtils.dpToPx; the 24 value serves the icon, the remove button
    // and the first line's minimum height.
    int iconSize = DisplayUtils.dpToPx(24);
    int descMarginStart = DisplayUtils.dpToPx(12);
    int clearIconMarginEnd = DisplayUtils.dpToPx(16);
    int contentHeight = DisplayUtils.dpToPx(22);
    final int viewHeight = DisplayUtils.dpToPx(58);
    int contentSpacingTopMargin = DisplayUtils.dpToPx(3);
    LayoutInflater inflater = LayoutInflater.from(context);
    // With attachToRoot set to true, LayoutInflater returns the root that was passed in, so
    // rootView is this view itself and the layout's children become its children.
    rootView = inflater.inflate(
        ResourceHelper.getResId("layout", "mumu_sdk_share_login_item2"), this, true);

    if (rootView == null) {
      return;
    }

    // 图标
    View icon = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_share_login_icon"));
    // 内容区域
    View descView = rootView.findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_share_login_desc"));
    firstTextView = (TextView) rootView.findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_share_login_first"));
    secondTextView = (TextView) rootView.findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_share_login_second"));
    // 清除图标
    removeView = rootView.findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_share_login_remove"));
    // 设置view参数
    if (rootView != null) {
      // These are this view's own layout params; when the parent has not assigned any yet,
      // RelativeLayout params with width -1 (MATCH_PARENT) and the fixed 58dp height are created,
      // so the row gets that height either way.
      ViewGroup.LayoutParams params = rootView.getLayoutParams();
      if (params != null) {
        params.height = viewHeight;
      } else {
        params = new RelativeLayout.LayoutParams(-1, viewHeight);
      }
      rootView.setLayoutParams(params);
      rootView.setBackgroundResource(
          ResourceHelper.getResId("drawable", "mumu_sdk_bg_share_login"));
      // 设置listener
      DimenUtil.setOnClickAction(rootView, new DimenUtil.Action2() {
        @Override
        public void execute() {
          // Clicks are ignored while no listener is set and until bind has stored a non-null
          // account.
          if ((firstListener != null) && (item != null)) {
            firstListener.onFirstClick(item);
          }
        }
      });
      rootView.setOnHoverListener(new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
          onHover2(event);
          // Returning false leaves the event unconsumed, so the framework still updates the view's
          // hovered state, which the delayed check in onHover2 reads through isHovered.
          return false;
        }
      });
    }
    if (icon != null) {
      ViewGroup.LayoutParams params = icon.getLayoutParams();
      if (params instanceof MarginLayoutParams) {
        params.width = iconSize;
        params.height = iconSize;
        ((MarginLayoutParams) params).setMarginStart(iconSize);
        icon.setLayoutParams(params);
      }
    }
    if (descView != null) {
      ViewGroup.LayoutParams params = descView.getLayoutParams();
      // RelativeLayout.LayoutParams extends MarginLayoutParams, so the cast on the next line holds
      // whenever this check passes.
      if (params instanceof LayoutParams) {
        ((MarginLayoutParams) params).setMarginStart(descMarginStart);
        descView.setLayoutParams(params);
      }
    }
    if (firstTextView != null) {
      firstTextView.setMinHeight(iconSize);
      DisplayUtils.applyTextSize(firstTextView, 16);
    }
    if (secondTextView != null) {
      secondTextView.setMinHeight(contentHeight);
      DisplayUtils.applyTextSize(secondTextView, 14);
    }
    if (removeView != null) {
      ViewGroup.LayoutParams params = removeView.getLayoutParams();
      if (params instanceof MarginLayoutParams) {
        params.width = iconSize;
        params.height = iconSize;
        ((MarginLayoutParams) params).setMarginEnd(clearIconMarginEnd);
        removeView.setLayoutParams(params);
      }
      // A 3dp padding on every side inside the 24dp box shrinks the drawn remove icon while the
      // whole box still receives taps.
      removeView.setPadding(contentSpacingTopMargin, contentSpacingTopMargin, contentSpacingTopMargin,
          contentSpacingTopMargin);
      // 设置listener
      DimenUtil.setOnClickAction(removeView, new DimenUtil.Action2() {
        @Override
        public void execute() {
          if ((removeListener != null) && (item != null)) {
            removeListener.onRemoveClick(item);
          }
        }
      });
      removeView.setOnHoverListener(new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
          onHover2(event);
          return false;
        }
      });
    }
  }

  /**
   * Hover events from both the row and the remove button arrive here; enter highlights at once,
   * while exit waits 75 ms and then keeps the highlight only if either view still reports hovered,
   * so moving the pointer from the row onto its remove button does not clear it.
   */
  private void onHover2(MotionEvent event) {
    if ((event == null) || (rootView == null) || (removeView == null)) {
      return;
    }
    int action = event.getAction();
    // 进入hover模式
    if (action == MotionEvent.ACTION_HOVER_ENTER) {
      setHighlighted(true);
    } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
      // 延时检测
      rootView.postDelayed(new Runnable() {
        @Override
        public void run() {
          setHighlighted(rootView.isHovered() || removeView.isHovered());
        }
      }, 75);
    }
  }

  /**
   * The highlight is expressed only as the root view's selected state.
   */
  private void setHighlighted(boolean highlighted) {
    if (rootView != null) {
      rootView.setSelected(highlighted);
    }
  }

  /*
   * 绑定数据
   */
  void bind(LoginAccount item) {
    // The account is stored even when null, which clears it for the click handlers; the text lines
    // are then left as they were.
    this.item = item;
    if (item == null) {
      return;
    }
    String second = item.getDisplayName();
    // With a display name, the first line shows it and the second shows the ID; without one, the
    // second line is hidden and the first shows the ID. For example a name "Guest" with id 42
    // gives "Guest" over "ID: 42", while an empty name gives just "ID: 42".
    boolean hasSecond = (second != null) && (!TextUtils.isEmpty(second));
    DimenUtil.setViewVisibility(secondTextView, hasSecond ? View.VISIBLE : View.GONE);
    // ID
    String id = "ID: " + item.getId();
    if (hasSecond) {
      if (firstTextView != null) {
        firstTextView.setText(second);
      }
      if (secondTextView == null) {
        return;
      }
      secondTextView.setText(id);
    } else {
      if (firstTextView == null) {
        return;
      }
      firstTextView.setText(id);
    }
  }

  /*
   * 第一个点击回调
   */
  void setFirstListener(OnFirstClickListener firstListener) {
    this.firstListener = firstListener;
  }

  /*
   * 清除点击回调
   */
  void setRemoveListener(OnRemoveClickListener removeListener) {
    this.removeListener = removeListener;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The scroll bar is optional and set through setMuMuVerticalScrollBar; both attach and detach
    // ask it to recompute its visibility, so it follows rows entering and leaving the window.
    if (scrollBar != null) {
      scrollBar.updateVisibility();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (scrollBar != null) {
      scrollBar.updateVisibility();
    }
  }

  void setMuMuVerticalScrollBar(MuMuVerticalScrollBar scrollBar) {
    this.scrollBar = scrollBar;
  }


  /*
   * 点击监听
   */
  public interface OnFirstClickListener {

    void onFirstClick(LoginAccount item);
  }

  public interface OnRemoveClickListener {

    void onRemoveClick(LoginAccount item);
  }
}
