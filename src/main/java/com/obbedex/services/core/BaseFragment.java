/*
 * Base for SDK fragments attached to an Activity. onAttach stores the Activity in mAc. Most
 * helpers look up the page object for that Activity through NavigatorManager and forward
 * navigation, payment-result and sizing calls to it. When no page is found they do nothing or
 * return null, false or 1. Calls made before onAttach find mAc null and have no effect. It also
 * wires clear and password-visibility buttons for EditText fields.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.external.hex.BaseActivityApi;
import com.obbedex.services.external.hex.NavigatorManager;
import com.obbedex.services.external.hex.PayContext;
import com.obbedex.services.external.hex.PayResult;

public class BaseFragment extends Fragment implements ILifecycleStartActivity {
	public static String EXTRA_FROM = "from";
	public static String FROM_TAG = "form_tag";
	public static String EXTRA_SHARED_PAGE_USER_ID = "extra_shared_page_user_id";
	public static String EXTRA_SHARED_PAGE_MOBILE = "extra_shared_page_mobile";
	
	/**
	 * Set in onAttach. It is null before attach, which makes every page-forwarding helper a no-op.
	 */
	public Activity mAc;

	/**
	 * Looked up again on each call rather than cached, so it reflects the page registered for mAc
	 * at call time.
	 */
	public BaseActivityApi getBaseActivityApi() {
		if (mAc != null) {
			return NavigatorManager.getInstance().findPageByActivity(mAc);
		}
		return null;
	}

	public PayContext getPayData() {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			return api.getPayOrder();
		}
		return null;
	}

	/**
	 * Returns null when there is no page or no pay context. getMixPayParam below does the same but
	 * reads getOrderInfo instead of getOrder.
	 */
	public PayContext.OrderInfo getPayParam() {
		PayContext data = getPayData();
		if (data != null) {
			return data.getOrder();
		}
		return null;
	}

	public PayContext.OrderInfo getMixPayParam() {
		PayContext data = getPayData();
		if (data != null) {
			return data.getOrderInfo();
		}
		return null;
	}

	/**
	 * The page lookup only gates the read. The value comes from the Activity intent extra
	 * "pay_type" and defaults to 1 when the extra is absent or there is no page.
	 */
	public int getPayType() {
		BaseActivityApi api = getBaseActivityApi();
		if(api != null){
			return mAc.getIntent().getIntExtra("pay_type", 1);
		}
		return 1;
	}

	/**
	 * Falls back to getActivity() when onAttach has not stored an Activity.
	 */
	public Activity getActivityContext() {
		if(mAc != null){
			return mAc;
		}
		return getActivity();
	}
	
	public void entry(Fragment part) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.pushFragment(part, mAc);
		}
	}

	public void show(Fragment part) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.replaceFragment(part, mAc);
		}
	}

	public void entryWhenBack(Fragment part) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.pushFragmentReverse(part, mAc);
		}
	}

	public void pop(String partName) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.popBackStackTo(partName, mAc);
		}
	}

	/**
	 * Forwards the check flag and source tag to the page. The two-argument overload below forwards
	 * only the flag, to a different page method.
	 */
	public void entry(Fragment part, boolean check, String from) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.pushFragmentWithBackStack(part, check, from, mAc);
		}
	}

	public void clear(String partName) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.popBackStackInclusive(partName, mAc);
		}
	}

	public void dismiss() {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.popOrFinish(mAc);
		}
	}

	public void entry(Fragment part, boolean check) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.pushFragmentOptionalStack(part, check, mAc);
		}
	}

	/**
	 * Does the same as dismiss(): both forward to popOrFinish.
	 */
	public void back() {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.popOrFinish(mAc);
		}
	}

	/**
	 * Skips the page API and pops the Activity's own fragment back stack synchronously, only when
	 * it has entries. Exceptions from the pop are printed, not thrown.
	 */
	public void backImmediate() {
		final Activity activity = mAc;
		if (null != activity) {
			FragmentManager fm = activity.getFragmentManager();
			if (null != fm) {
				try {
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStackImmediate();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void closePay(PayResult result) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.handlePayResult(result, mAc);
		}
	}

	public void retLoginCancel(String key) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.loginCancel(key, mAc);
		}
	}

	/**
	 * Returns false when no page is found, so callers treat that as not closed.
	 */
	public boolean closeWithCheckPayStatus() {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			return api.finishWithPayState(mAc);
		}
		return false;
	}
	
	public void resizeFragmentContainer(int width,int height) {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.setDialogSize(width,height, mAc);
		}
	}

	/**
	 * Same setup with no password toggle.
	 */
	protected void initEditText(final EditText et, final View ic_clear) {
		initEditText(et, ic_clear, null);
	}

	protected void initEditText(final EditText et, final View ic_clear, final View ic_passwrod_switch) {
		// The field and the clear icon are required. The password toggle may be null.
		if (null == et || null == ic_clear) {
			return;
		}

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!(v instanceof EditText)) {
					return;
				}
				EditText editText = (EditText) v;
				String text = editText.getText().toString();
				// Shown only while focused and non-empty. INVISIBLE keeps the icon's layout space.
				ic_clear.setVisibility(hasFocus && !TextUtils.isEmpty(text) ? View.VISIBLE : View.INVISIBLE);
			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Depends only on text length, not focus, so typing shows the icon even if focus
				// was lost.
				int visibility = editable.length() != 0 ? View.VISIBLE : View.INVISIBLE;
				ic_clear.setVisibility(visibility);
			}
		});

		ic_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which hides the icon again.
				et.setText("");
			}
		});

		if (null == ic_passwrod_switch) {
			return;
		}
		// 切换密码明文 / 密文显示
		ic_passwrod_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means plaintext is shown. Example: a selected toggle is deselected and
				// the field goes back to masked text-password input.
				if (ic_passwrod_switch.isSelected()) {
					ic_passwrod_switch.setSelected(false);
					et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					ic_passwrod_switch.setSelected(true);
					et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				// Moves the cursor to the end again after the input type change.
				String text = et.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					et.setSelection(text.length());
				}

			}
		});
	}

	public View getRootView() {
		BaseActivityApi api = getBaseActivityApi();
		if(api != null){
			return api.getRootView();
		}
		// null when no page is found.
		return null;
	}

	public void close() {
		BaseActivityApi api = getBaseActivityApi();
		if (api != null) {
			api.finishWithoutResult(mAc);
		}
	}

	@Override
	public void startActivityFromFragment(final Intent intent, final int
			requestCode) {
		// Started from the fragment so the result comes back to this fragment, then the activity
		// transition animation is turned off.
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only Activity contexts update mAc. Other contexts leave it unchanged.
		if (context instanceof Activity) {
			mAc = (Activity) context;
		}
	}
	
}
