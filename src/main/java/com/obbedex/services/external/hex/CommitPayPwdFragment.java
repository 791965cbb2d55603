/*
 * Drives a six-box code entry screen. onCreateView inflates the layout, binds the six EditText
 * boxes and the commit button, and wires listeners so typing moves focus forward and delete steps
 * back. After each text change the boxes are joined by getCode, and the button is enabled only
 * when that string is exactly six characters long and inputLocked is false. showHintAndAction sets
 * the hint and the button's action, and closePage finishes the host activity unless
 * closeWithCheckPayStatus returns true. Views are bound only in onCreateView, so the other methods
 * need it to have run first.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

public class CommitPayPwdFragment extends BaseFragment {
   protected MuMuLoadingButton commitButton;
   private TextView payTitleView;
   private TextView subtitleView;
   /**
    * Slots stay null until onCreateView fills them; getCode and clearCodes read every slot.
    */
   private final EditText[] codeInputs = new EditText[6];
   protected int layoutStyle = 0;
   /**
    * While true, enableCommit does nothing, so the button stays disabled even after the input
    * becomes complete.
    */
   protected boolean inputLocked = false;
   /**
    * Set to true the first time any box holds text; nothing here resets it.
    */
   public boolean hasInput = false;

   protected void showHintAndAction(String hint, View.OnClickListener listener) {
      payTitleView.setVisibility(View.VISIBLE);
      payTitleView.setText(hint);
      // Replaces both the button's label, with the next-step string, and its click action.
      commitButton.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_next")));
      commitButton.setOnClickListener(listener);
   }

   protected boolean isInputComplete() {
      // Only records that input has started; it has no effect on the result.
      if (!TextUtils.isEmpty(getCode()) && !hasInput) {
         hasInput = true;
      }

      // Complete means the joined text has length 6, e.g. boxes holding 1, 2, 3, 4, 5 and an empty
      // sixth give length 5 and fail.
      return !TextUtils.isEmpty(getCode()) && getCode().length() == 6;
   }

   protected void clearCodes() {
      for(int i = 0; i < codeInputs.length; ++i) {
         // Each setText fires that box's TextWatcher, which re-checks completeness and so disables
         // the button.
         codeInputs[i].setText("");
      }

      // Focus goes back to the first box so entry restarts there.
      if (codeInputs[0] != null) {
         codeInputs[0].requestFocus();
      }

   }

   protected void disableCommit() {
      commitButton.setEnabled(false);
      // Dims the view found under commitButton by the input button id; enableCommit restores alpha
      // 1.0.
      commitButton.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button")).setAlpha(0.6F);
   }

   protected void enableCommit() {
      if (!inputLocked) {
         commitButton.setEnabled(true);
         commitButton.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button")).setAlpha(1.0F);
      }
   }

   protected String getCode() {
      StringBuilder builder = new StringBuilder();
      EditText[] inputs = codeInputs;
      int length = inputs.length;

      for(int i = 0; i < length; ++i) {
         EditText input = inputs[i];
         // Empty boxes add nothing, so the length counts only the characters entered.
         builder.append(input.getText().toString());
      }

      return builder.toString();
   }

   protected void onCloseClicked() {
      throw null;
   }

   protected void closePage() {
      // closeWithCheckPayStatus gets the first say; the activity finishes only when it returns
      // false.
      if (!closeWithCheckPayStatus()) {
         mAc.finish();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_commit_pay_pwd"), container, false);

      NewTitleBarView titleBar = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_commit_pay_psw_bar_view"));
      titleBar.setBackButton(true, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            mAc.onBackPressed();
         }
      });
      titleBar.setCloseClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            onCloseClicked();
         }
      });
      payTitleView = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_sub_title"));
      subtitleView = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
      commitButton = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied without
      // further scaling.
      commitButton.setTextSize(0, (float)this.getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_20")));
      // Array positions 0–5 follow the on-screen order, which the focus-forward and delete-back
      // logic rely on.
      codeInputs[0] = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code1"));
      codeInputs[1] = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code2"));
      codeInputs[2] = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code3"));
      codeInputs[3] = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code4"));
      codeInputs[4] = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code5"));
      codeInputs[5] = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code6"));

      for(int i = 0; i < codeInputs.length; ++i) {
         // Captured so each TextWatcher knows which box it belongs to.
         final int index = i;
         codeInputs[i].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
               // 67 is KEYCODE_DEL, 0 is ACTION_DOWN
               if (keyCode == 67 && event.getAction() == 0) {
                  // Scans for the focused box rather than using index. If that box has text, it is
                  // cleared and keeps focus; if it is empty and not the first, the previous box is
                  // cleared and gets focus, e.g. delete on an empty box 3 clears box 2 and moves
                  // there. Other keys, and delete on an empty first box, return false and fall
                  // through to default handling.
                  for(int position = 0; position < codeInputs.length; ++position) {
                     if (codeInputs[position].isFocused()) {
                        if (!codeInputs[position].getText().toString().isEmpty()) {
                           codeInputs[position].clearComposingText();
                           codeInputs[position].setText("");
                           return true;
                        }

                        if (position > 0) {
                           codeInputs[position - 1].setText("");
                           codeInputs[position - 1].requestFocus();
                           return true;
                        }
                     }
                  }
               }

               return false;
            }
         });
         codeInputs[i].addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
               // Any non-empty text moves focus to the next box; the box at index 5 has no next
               // box, so focus stays there.
               if (!editable.toString().isEmpty() && index < 5) {
                  codeInputs[index + 1].requestFocus();
               }

               // Re-evaluated after every change, so deleting a character disables the button
               // again.
               if (isInputComplete()) {
                  enableCommit();
               } else {
                  disableCommit();
               }

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
               Logger2.debugObjects(new Object[]{""});
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
               Logger2.debugObjects(new Object[]{""});
            }
         });
      }

      // Opens the keyboard on the first box; the button starts disabled because every box is
      // empty.
      CommonUtils.showKeyboard(getActivityContext(), codeInputs[0]);
      disableCommit();
      return root;
   }
}
