/*
 * Lets the user type a coupon code and redeem it. The exchange button is enabled only while the
 * trimmed input is non-empty; tapping it, or the matching keyboard action, clears the input and
 * requests the coupon detail for the code while a progress dialog is shown. On success the
 * returned coupon, when present, goes to the result listener and a success toast is shown; the
 * dialog is dismissed on success, on any message toast and on completion.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.DetailResponse;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.ProgressDialog;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ToastUtil;

public class CouponExchangeView extends FrameLayout {

  private OnExchangeResultListener resultListener;
  private EditText codeInput;
  private TextView exchangeButton;

  public CouponExchangeView(Context context) {
    this(context, null);
  }

  public CouponExchangeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CouponExchangeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_coupon_item_exchange"), this);
    codeInput = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_exchange_code"));
    exchangeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_exchange_btn"));

    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only input such as "   " trims to length 0 and keeps the button disabled.
        boolean enable = s != null && s.toString().trim().length() > 0;
        exchangeButton.setEnabled(enable);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts either an editor action with no key event or an Enter key event, and then only
        // for the SEND or IME_NULL action id; returning false lets the default editor handling
        // continue.
        if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
            exchange(codeInput.getText().toString().trim());
          }
        }

        return false;
      }
    });
    exchangeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exchange(codeInput.getText().toString().trim());
      }
    });
  }

  private void exchange(String code) {
    // The dialog is created from getActivity, which casts the context, so this view must be
    // created with an Activity context.
    final ProgressDialog progressDialog = ProgressDialog.create(getActivity());

    // The input is cleared before the request because the code is already held in the parameter;
    // clearing also fires the text watcher, which disables the button until a new code is typed.
    codeInput.setText("");

    HttpApi.getInstance().fetchDetailById(code, new ActivityCallback<DetailResponse>(getActivity()) {
      @Override
      public void onSuccess(DetailResponse detailResponse) {
        progressDialog.dismiss2();

        // The listener is told only when the response carries a coupon, but the success toast
        // follows in either case.
        if (detailResponse.getInfo() != null) {
          if (resultListener != null) {
            resultListener.onResult(detailResponse.getInfo());
          }
        }

        ToastUtil.show(CouponExchangeView.this.getContext(),
            CouponExchangeView.this.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_coupon_success_exchange")),
            Toast.LENGTH_SHORT);
      }

      @Override
      public void showToast(String message) {
        // A message toast from the callback also ends the request's visible progress, so the
        // dialog is dismissed here as well.
        super.showToast(message);

        progressDialog.dismiss2();
      }

      @Override
      public void onComplete() {
        progressDialog.dismiss2();
      }
    });
  }

  public CouponExchangeView setResultListener(OnExchangeResultListener resultListener) {
    this.resultListener = resultListener;
    return this;
  }

  public Activity getActivity() {
    return getContext() != null ? (Activity) getContext() : null;
  }

  public interface OnExchangeResultListener {
    void onResult(CouponResponse.Coupon coupon);
  }
}
