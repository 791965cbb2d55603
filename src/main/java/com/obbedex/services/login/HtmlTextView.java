/*
 * TextView that handles taps on ClickableSpans itself when its text is a SpannableString. Any
 * other text, and any touch that is not a down or up over a span, goes to the normal TextView
 * handling.
 */
package com.obbedex.services.login;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obbedex.services.external.hex.Logger2;

public class HtmlTextView extends TextView {
  public HtmlTextView(Context context) {
    super(context);
  }

  public HtmlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    CharSequence sequence = getText();
    if (sequence instanceof SpannableString) {
      SpannableString spannableString = (SpannableString) sequence;
      int action = event.getAction();
      if (action == MotionEvent.ACTION_UP ||
          action == MotionEvent.ACTION_DOWN) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into text-layout coordinates: padding is removed, then scroll is
        // added. E.g. x=50, left padding 10, scrollX 0 gives x=40.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // A zero-length range returns the spans that cover the touched character offset.
        ClickableSpan[] link = spannableString.getSpans(off, off, ClickableSpan.class);
        if (link.length != 0) {
          if (action == MotionEvent.ACTION_UP) {
            try {
              // Only the first matching span fires, on finger-up; its exceptions are logged so a
              // faulty handler cannot break touch handling.
              link[0].onClick(this);
            } catch (Exception e) {
              Logger2.logException(e);
            }
          } else if (action == MotionEvent.ACTION_DOWN) {
            // On finger-down the span's range is selected, which highlights the link before
            // release.
            Selection.setSelection(spannableString, spannableString.getSpanStart(link[0]), spannableString.getSpanEnd(link[0]));
          }
          // Consuming the event keeps TextView from also handling a touch that hit a link.
          return true;
        }
      }
    }
    return super.onTouchEvent(event);
  }
}
