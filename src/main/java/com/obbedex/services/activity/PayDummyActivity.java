package com.obbedex.services.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.GiftCardResponse;
import com.obbedex.services.external.hex.PayCallback;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PaymentUtils;
import com.obbedex.services.external.hex.PurchaseParams;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.SdkFacade;
import com.obbedex.services.external.hex.UserSessionManager;

import java.io.Serializable;

public class PayDummyActivity extends Activity implements Runnable {

	private PayParam payParam;

	private Handler handler;

	private static PayDummyActivity current;

	public static final class PayParam implements Serializable {

		public PayChannel channel;

		public GiftCardResponse payChannelInfo;

		public String amount;

		public String productId;

		public String productName;

		public String orderId;

		public String title;

		public String subject;

		public String notifyUrl;

		public String resultCodeKey;

		public String resultMessageKey;

		public String resultPayParamKey;

		public String extend;

		public int width;

		public int height;

		public int status;

		public int quantity;

		public String body;
		
	}

	public static void startPayForResult(final Fragment fragment,
			final int requestCode,
			final PayParam param) {
		final Intent intent = new Intent(fragment.getActivity(), PayDummyActivity.class);
		intent.putExtra("pay_param", param);

		fragment.startActivityForResult(intent, requestCode);
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_activity_pay_dummy"));

        current = this;

        if (savedInstanceState != null && savedInstanceState.getBoolean("state_store", false)) {
        	return;
        }

        // parameter check
        final Intent intent = getIntent();
        if (intent == null) {
        	finish();
        	return;
        }

        final Object object = intent.getSerializableExtra("pay_param");
        if (!(object instanceof PayParam)) {
        	finish();
        	return;
        }

        payParam = (PayParam) object;
        
        handler = new Handler();
        handler.postDelayed(PayDummyActivity.this, 500L);
    }

    @Override
    protected void onDestroy() {
    	if (handler != null) {
    		handler.removeCallbacks(this);
    	}
    	if (current == this) {
    		current = null;
    	}
    	super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // clear
        SdkFacade.getInstance().reset();
    }

	@Override
    protected void onSaveInstanceState(final Bundle outState) {
    	outState.putBoolean("state_store", true);
    	super.onSaveInstanceState(outState);
    }

	@Override
	public void run() {
    	if (payParam == null) {
    		return;
    	}

        final LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (loginInfo == null) {
        	throw new RuntimeException("loginInfo should not be null in this step");
        }

    	SdkFacade.getInstance().openSdkPage(
    			PayDummyActivity.this, loginInfo.getGameUid(), loginInfo.matrixToken);

        final PurchaseParams params = PaymentUtils.buildOrderRequest(payParam);
    	SdkFacade.getInstance().startPayWithAmount(
        		PayDummyActivity.this,
                payParam.channel,
                payParam.orderId,
                Double.valueOf(payParam.amount),
                "CNY",
                payParam.productId,
                payParam.productName,
        		params,
        		new PayCallback() {
					@Override
					public void onResult(int code, String message, String data) {
				    	final Intent resultIntent = new Intent();
				    	resultIntent.putExtra(payParam.resultCodeKey, code);
				    	resultIntent.putExtra(payParam.resultMessageKey, message);
				    	resultIntent.putExtra(payParam.resultPayParamKey, payParam.channel);

				    	handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								final PayDummyActivity target = current != null ? current : PayDummyActivity.this;
								target.setResult(Activity.RESULT_OK, resultIntent);
						    	target.finish();
							}
						}, 500L);
					}
				});
	}

}
