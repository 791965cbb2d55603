/*
 * Shows the user center screen: account id, bound mobile, VIP level, growth bar and a grid of menu
 * items. initViews first fills the screen from the cached sub-account in UserSessionManager.
 * loadUserInfo, run on every onCreateView, then fetches a fresh profile, stores it back in the
 * session and refreshes the same views and the ItemAdapter. Grid clicks and the VIP entry either
 * push another fragment or open a URL for a result; the VIP path hides the root view and
 * onActivityResult shows it again. userInfo is the shared state read by the adapter and both click
 * handlers.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

public class UserCenterFragment extends BaseFragment {
	/**
	 * Request code passed with each URL opened for a result; onActivityResult here does not check
	 * it.
	 */
	private static int requestCode = 0x01;

	private View rootView;
	private TitleBarView titleBarView;
	private UserInfo2 userInfo;
	private TextView levelView;
	private TextView phoneView;
	private TextView growthView;
	private ProgressBar growthBar;
	private ItemAdapter adapter;

	public UserCenterFragment() {
	}

	/**
	 * percent drives the progress bar directly; level and nextLevelDistance are the two format
	 * arguments of the growth string, in that order.
	 */
	private void updateGrowth(int level, int percent, String nextLevelDistance) {
		growthBar.setProgress(percent);
		growthView.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_growth"), level, nextLevelDistance));
	}

	/**
	 * Maps a menu action string to the fragment it opens; a null or unrecognised action does
	 * nothing.
	 */
	private void handleAction(final String action) {
		if ("set_psw".equals(action)) {
			entry(PasswordSettingFragment.newInstance());
		} else if ("change_psw".equals(action)) {
			entry(ChangePasswordFragment.newInstance());
		} else if ("change_mobile".equals(action)) {
			entry(new ChangeMobileFragment(), true);
		} else if ("feedback".equals(action)) {
			entry(FeedbackFragment.newInstance(), true);
		} else if ("my_message".equals(action)) {
			entry(MessageCenterFragment.newInstance(), true);
		} else if ("coupon".equals(action)) {
			entry(WalletFragment.newInstance("coupon"), true);
		} else if ("gift".equals(action)) {
			entry(GiftFragment.newInstance(), true);
		} else if ("wallet".equals(action)) {
			entry(WalletFragment.newInstance("wallet"), true);
		}
	}

	/**
	 * An empty or null mobile shows the "not bound" text; a non-null exp is appended after one
	 * space, e.g. mobile M with exp E gives "M E", while a null exp shows M alone.
	 */
	private void setPhone(String mobile, String exp) {
		String displayMobile = TextUtils.isEmpty(mobile) ? getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_not_bind_mobile_yet")) : mobile;
		phoneView.setText(exp != null ? displayMobile + " " + exp : displayMobile);
	}

	/**
	 * An empty level name hides the badge; otherwise it is shown and enabled only when level is
	 * above zero, so level 0 renders it disabled.
	 */
	private void setLevel(int level, String levelName) {
		if (TextUtils.isEmpty(levelName)) {
			levelView.setVisibility(View.GONE);
		} else {
			levelView.setVisibility(View.VISIBLE);
			levelView.setText(levelName);
			levelView.setEnabled(level > 0);
		}
	}

	private void loadUserInfo() {
		AccountApi.getInstance().fetchMessageDetail(0, new ApiResponseCallback<UserProfile>(getActivity()) {
			@Override
			public void onSuccess(UserProfile data) {
				// The response may arrive after the fragment is detached, when views and getString
				// can no longer be used, so the update is skipped.
				if (!isAdded()) {
					return;
				}

				userInfo = UserInfo2.convert(data);
				UserSessionManager.getInstance().setSubAccount(userInfo);
				titleBarView.setUnreadMsgVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);
				// The adapter is refreshed before the null check, so a null profile empties the
				// grid (getCount returns 0) while the header keeps its earlier values.
				adapter.notifyDataSetChanged();
				if (userInfo == null) {
					return;
				}
				VipInfo vipInfo = userInfo.getVipInfo();
				setPhone(userInfo.getMobile(), vipInfo != null ? vipInfo.getExpiredAt() : null);
				setLevel(vipInfo != null ? vipInfo.getLevel() : 0, vipInfo != null ? vipInfo.getLevelName() : null);
				// Without VIP info the fallbacks are first argument 1, progress 0 and an empty
				// distance, and setLevel gets a null name and hides the badge.
				updateGrowth(vipInfo != null ? vipInfo.getCurrentExp() : 1, vipInfo != null ? vipInfo.getPromotionProgress() : 0, vipInfo != null ? vipInfo.getNextLevelDistance() : "");
			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	private void initViews() {
		Logger2.log("init", "size: " + getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_growth_bar_margin_top")));
		titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
		titleBarView.showLogoTitle(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_title")));
		titleBarView.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		// Seeds the screen from the session cache so data shows before loadUserInfo answers; with
		// no cached VIP info the level and growth views are left as the layout sets them.
		userInfo = UserSessionManager.getInstance().getSubAccountByUid(
				UserSessionManager.getInstance().getUid());
		VipInfo vipInfo = userInfo != null ? userInfo.getVipInfo() : null;
		titleBarView.initMenuIcons();
		titleBarView.setUnreadMsgVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);
		((TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_nickname"))).setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_id")), String.valueOf(UserSessionManager.getInstance().getUid())));
		levelView = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_level"));
		phoneView = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_phone"));
		growthView = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_growth_text"));
		growthBar = (ProgressBar) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_growth_bar"));
		// The mobile comes from the session rather than from userInfo, while the expiry comes from
		// the cached VIP info.
		setPhone(UserSessionManager.getInstance().getMobile(), vipInfo != null ? vipInfo.getExpiredAt() : null);
		if (vipInfo != null) {
			setLevel(vipInfo.getLevel(), vipInfo.getLevelName());
			updateGrowth(vipInfo.getCurrentExp(), vipInfo.getPromotionProgress(), vipInfo.getNextLevelDistance());
		}

		((TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_vip_entry"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VipInfo vipInfo = userInfo != null ? userInfo.getVipInfo() : null;
				// The common query string is joined to the VIP URL with "&"; with no VIP info an
				// empty URL is opened.
				String url = vipInfo != null ? vipInfo.getUrl() + "&" + AccountApi.getInstance().getCommonQueryString() : null;
				if (url == null) {
					url = "";
				}
				AnalyticsEvents.trackEvent("vip_clicked");
				DialogPresenter.openUrlForResult(mAc, url, requestCode);
				// The whole screen is hidden while the URL is open; onActivityResult makes it
				// visible again.
				getRootView().setVisibility(View.GONE);
			}
		});

		GridView gridView = (GridView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_grid"));
		adapter = new ItemAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				MenuItem menuItem = adapter.getItem(i);
				String action = menuItem.getAction();
				if (!TextUtils.isEmpty(action)) {
					// Event names are "usercenter_" plus the lower-cased action, e.g. "coupon"
					// gives "usercenter_coupon".
					AnalyticsEvents.trackEvent("usercenter_" + action.toLowerCase());
				}

				// Action type 2 opens the URL in an in-app WebLinkFragment, 3 opens it for a
				// result like the VIP entry, and any other type falls back to handleAction with
				// the action string.
				if (menuItem.getActionType() == 2) {
					entry(WebLinkFragment.newInstance(menuItem.getUrl()), true);
				} else if (menuItem.getActionType() == 3) {
					DialogPresenter.openUrlForResult(mAc, menuItem.getUrl(), requestCode);
				} else {
					handleAction(action);
				}
			}
		});
	}

	public static UserCenterFragment newInstance() {
		return new UserCenterFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		View container = getRootView();
		// Restores the root view hidden by the VIP click; any result, whatever its codes, does
		// this.
		if (container != null && container.getVisibility() != View.VISIBLE) {
			container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; on reuse it is first detached from its
		// old parent, ending any pending transition, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(ResourceHelper.getResId(
					"layout", "mumu_sdk_user_center"), container, false);
			initViews();
		} else {
			boolean notDirty = !rootView.isDirty();

			ViewGroup viewGroup = (ViewGroup) rootView.getParent();

			if (viewGroup != null) {
				viewGroup.endViewTransition(rootView);
				viewGroup.removeView(rootView);
			}

			// On reuse, initViews runs again only when isDirty reports no pending redraw.
			if (notDirty) {
				initViews();
			}
		}

		// Runs on every view creation, so each return to the screen fetches the profile again.
		loadUserInfo();

		return rootView;
	}


	/**
	 * Reads menu items straight from userInfo, so replacing userInfo and calling
	 * notifyDataSetChanged is how the grid updates.
	 */
	private class ItemAdapter extends BaseAdapter {
		ImageLoader imageLoader;
		ImageLoader.ImageOptions iconOptions;
		ImageLoader.ImageOptions labelOptions;

		ItemAdapter() {
			getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_uc_item_icon_size"));
			int labelWidth = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_spacing_normal"));
			int labelHeight = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_coupon_item_height"));
			imageLoader = new ImageLoader(getActivity());
			labelOptions = new ImageLoader.ImageOptions().setCacheResult(true).setScaleToSize(true).setSize(labelHeight, labelWidth);
		}

		@Override
		public MenuItem getItem(int position) {
			// Relies on getCount: positions only come below the count, which is 0 whenever
			// userInfo or its item list is null.
			return userInfo.getItems().get(position);
		}

		@Override
		public int getCount() {
			return userInfo != null && userInfo.getItems() != null ? userInfo.getItems().size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_user_center_item"), parent, false);
			MenuItem menuItem = getItem(position);
			TextView titleView = (TextView) itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_item_title"));
			titleView.setText(menuItem.getDisplayName());
			ImageView iconView = (ImageView) itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_item_icon"));
			imageLoader.display(menuItem.getIcon(), iconView, iconOptions);
			ImageView labelView = (ImageView) itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_item_label"));
			if (!TextUtils.isEmpty(menuItem.getLabelUrl())) {
				labelView.setVisibility(View.VISIBLE);
				imageLoader.display(menuItem.getLabelUrl(), labelView, labelOptions);
			} else {
				labelView.setVisibility(View.GONE);
			}

			TextView countView = (TextView) itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_item_count"));
			if (menuItem.getCount() > 0) {
				countView.setVisibility(View.VISIBLE);
				countView.setText(Integer.toString(menuItem.getCount()));
			} else {
				countView.setVisibility(View.GONE);
			}

			View unreadView = itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_item_unread"));
			unreadView.setVisibility(menuItem.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
			return itemView;
		}
	}
}
