/*
 * Manages one draggable floating ball, added over an activity's window through WindowManager as an
 * application panel. The singleton manager registers lifecycle callbacks: they remove the ball
 * when its activity is destroyed, mark the saved state for restore, and show it again shortly
 * after the activity is recreated. Each show also replays the stored login to fetch web tokens and
 * sync them as cookies, then fetches popup info that sets the ball's bubble and red dot and may
 * open a web page. The inner window class runs touch handling as a small state machine. A long
 * press toggles a lock, a drag moves the window and shows a hide target, and a release snaps the
 * ball to an edge, where it is tucked away after three idle seconds.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.DisplayCutoutHelper;
import com.obbedex.services.external.hex.EventDispatcher;
import com.obbedex.services.external.hex.FloatingGuideDialog;
import com.obbedex.services.external.hex.FloatingHideView;
import com.obbedex.services.external.hex.H5LaunchHandler;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.PopupInfo;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ScreenTimeManager;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.TokenResponse;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserProfile;
import com.obbedex.services.external.hex.UserSessionManager;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.util.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FloatingBallManager {
	private Application application = null;
	private FloatingBallWindow floatingWindow = null;
	/**
	 * Eager singleton. application stays null until init runs, directly or lazily from show4.
	 */
	private static FloatingBallManager instance = new FloatingBallManager();

	public static FloatingBallManager getInstance() {
		return instance;
	}

	/**
	 * Each call registers a new set of lifecycle callbacks. show4 only calls it while application
	 * is still null.
	 */
	public void init(Application application) {
		this.application = application;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				restoreFloatingWindow(activity, savedInstanceState);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				saveRestoreState(activity, outState);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				removeFloatingWindow(activity);
			}
		});
	}
	/**
	 * Only the window shown for this activity, matched by hash code, is torn down. Clearing
	 * floatingWindow makes the next show4 build a fresh window object, which drops the saved
	 * position.
	 */
	private void removeFloatingWindow(Activity activity) {
		if (null != floatingWindow && floatingWindow.isShownFor(activity)) {
			floatingWindow.detach();
			floatingWindow = null;
		}
	}

	/**
	 * The NEED_RESTORE flag is written by saveRestoreState before the activity is recycled. The
	 * timer's ticks do nothing, so it acts as a single 400 ms delay. The activity is checked again
	 * in case it began finishing during that wait.
	 */
	private void restoreFloatingWindow(final Activity activity, Bundle savedInstanceState) {
		if (null != savedInstanceState && savedInstanceState.getBoolean("NEED_RESTORE", false)) {
			// 页面被系统回收后重建，延迟一下重新显示
			new CountDownTimer(400, 200) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					if (!activity.isFinishing()) {
						show4(activity);
					}
				}
			}.start();
		}
	}

	private void saveRestoreState(Activity activity, Bundle outState) {
		if (null != floatingWindow && floatingWindow.isShownFor(activity)) {
			outState.putBoolean("NEED_RESTORE", true);
		}
	}

	public FloatingBallWindow getFloatingWindow() {
		return floatingWindow;
	}

	/**
	 * 移除悬浮球
	 */
	public void hide() {
		// Only the ball view is removed. The window object and its saved position are kept, so a
		// later show4 reuses them.
		if(null !=floatingWindow){
			floatingWindow.removeBall();
		}
	}

	/**
	 * 在activity上显示悬浮球
	 */
	public void show4(Activity activity){
		if(null == this.application){
			init(activity.getApplication());
		}
		if(null == floatingWindow){
			floatingWindow = new FloatingBallWindow();
		}
		floatingWindow.display(activity);

		// Runs after display so that the popup result can reach the ball view that was just
		// attached.
		syncWebTokens(activity);
	}

	/**
	 * Needs a prior login with a non-empty token. The response's web tokens are pushed into the
	 * cookie store per domain, and showPopup is chained only after a non-empty token list arrives.
	 * Errors are ignored.
	 */
	private void syncWebTokens(Activity activity) {
		LoginInfo loginInfo = UserSessionManager.getInstance().getPriorLogin();
		if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken())) {
			return;
		}

		HttpApi httpApi = HttpApi.getInstance();
		httpApi.login(UserSessionManager.getInstance().getCredentialId(), loginInfo.getToken(), new ApiResponseCallback<TokenResponse>(activity) {
			@Override
			public void onSuccess(TokenResponse tokenResponse) {
				if (tokenResponse == null || tokenResponse.web_tokens == null || tokenResponse.web_tokens.size() <= 0) {
					return;
				}

				// Each token is wrapped in its own one-element list. With two tokens, one of which
				// has an empty domain, syncCookie is called once.
				for (int i = 0; i < tokenResponse.web_tokens.size(); i++) {
					ArrayList<String> tokens = new ArrayList<>();

					TokenResponse.WebToken t = tokenResponse.web_tokens.get(i);
					tokens.add(t.all);

					if (!TextUtils.isEmpty(t.domain)) {
						if (null != MuMuApiImpl.getInstance()) {
							MuMuApiImpl.getInstance().syncCookie(application, t.domain, tokens);
						}
					}
				}

				showPopup(activity);

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}

	/**
	 * Re-reads the prior login, because the callback may run well after syncWebTokens checked it.
	 */
	private void showPopup(Activity activity) {
		LoginInfo loginInfo = UserSessionManager.getInstance().getPriorLogin();
		if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken())) {
			return;
		}

		HttpApi.getInstance().fetchByAccount(UserSessionManager.getInstance().getCredentialId(), loginInfo.getToken(), new ApiResponseCallback<PopupInfo>(activity) {
			@Override
			public void onSuccess(PopupInfo popupInfo) {
				if (null != floatingWindow) {
					floatingWindow.applyPopupInfo(popupInfo);
					// Only a showRedDot value of 2 turns the red dot on. Any other value turns it
					// off.
					floatingWindow.setDockedVisual(2 == popupInfo.showRedDot);
				}

				// The bubble and red dot are applied even when there is no page to open. A
				// non-empty popupUrl is also launched as a web page.
				if (TextUtils.isEmpty(popupInfo.popupUrl)) {
					return;
				}

				if (null == application) {
					return;
				}

				H5LaunchHandler.launchH5Url(activity, popupInfo.popupUrl);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}

	/**
	 * 显示悬浮球界面，包括悬浮球、隐藏按钮
	 */
	public static class FloatingBallWindow implements View.OnTouchListener {

		/**
		 * LOCK pins the ball: drags do not move it and releases do not click. A one-second press
		 * toggles between the two states.
		 */
		public enum LockState {
			UNLOCK, LOCK
		}

		/**
		 * IDLE is at rest, MOVING is being dragged, ANIM is the edge-snap animation (all touches
		 * are swallowed), and HIDE is tucked against an edge.
		 */
		public enum BallState {
			IDLE, MOVING, ANIM, HIDE
		}

		private MuMuBallView ballView = null;

		private MuMuBallTipsViewLeft leftTipsView = null;
		private MuMuBallTipsViewRight rightTipsView = null;
		private View ballContainer = null;

		private FloatingHideView hideIcon = null;
		private FloatingGuideDialog lockDialog = null;

		private WindowManager windowManager = null;

		private WindowManager.LayoutParams layoutParams = null;
		private WindowManager.LayoutParams hideIconParams = null;

		/**
		 * A weak reference, so the window never keeps a destroyed activity alive. resumeShow and
		 * the guide dialog read it.
		 */
		private WeakReference<Activity> activityRef = null;

		private ObjectAnimator hideAnimator = null;
		private Runnable hideRunnable = null;

		private BallState state = BallState.IDLE;
		private LockState lockState = LockState.UNLOCK;// 可拖动的状态
		private float lastRawX;
		private float lastRawY;
		private int touchSlop = 0;
		/**
		 * Set on ACTION_DOWN and cleared on UP or CANCEL. Any other event arriving while this is
		 * false is swallowed.
		 */
		private boolean touching = false;
		/**
		 * Guards display against double-adding and removeBall against double-removing.
		 */
		private boolean showing = false;
		private int activityHash = 0;

		private Handler handler = null;
		private Runnable lockRunnable = null;
		private Runnable unlockRunnable = null;
		/**
		 * unlockRunnable clears this, so the release that ends an unlocking long press does not
		 * also count as a click.
		 */
		private boolean clickable = true;
		private boolean overHideIcon = false;
		/**
		 * Loaded from prefs in attach. When true, dropping the ball on the hide target hides it at
		 * once instead of showing the guide dialog.
		 */
		private boolean hideIconEnabled = false;

		/**
		 * Position that attach applies to the next layout params. removeBall and the dialog's
		 * cancel path write it.
		 */
		private int savedX = 0;
		private int savedY = 0;
		/**
		 * Window position at the last ACTION_DOWN. removeBall saves this rather than the current
		 * position, so a ball dropped on the hide target returns to where the drag began.
		 */
		private int downLayoutX = 0;
		private int downLayoutY = 0;

		/**
		 * Reused scratch rect for global visible bounds, to avoid allocating during moves.
		 */
		private Rect visibleRect = new Rect();

		/**
		 * Re-shows the ball on the remembered activity if it is still alive. Failures are only
		 * printed.
		 */
		public void resumeShow() {
			if(null != activityRef){
				try{
					Activity activity = activityRef.get();
					if(null != activity && !activity.isFinishing() ){
						display(activity);
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Compares hash codes captured in attach. It is false after detach only if the hash
		 * differs, because activityHash is never reset.
		 */
		private boolean isShownFor(Activity activity) {
			return activityHash == activity.hashCode();
		}

		/**
		 * From Android R on, the width comes from the window bounds; before that, from the default
		 * display. It returns 0 before attach.
		 */
		private int getScreenWidth(){
			if(null == windowManager){
				return 0;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
				return windowManager.getCurrentWindowMetrics().getBounds().width();
			}
			return windowManager.getDefaultDisplay().getWidth();
		}

		private int getScreenHeight(){
			if(null == windowManager){
				return 0;
			}
			return windowManager.getDefaultDisplay().getHeight();
		}

		/**
		 * The ball sits to the right of the left tips view, so that view's width is added to get
		 * the ball's own left edge. With a ball 100 wide, x 40 and hidden tips, 40 <= 150 gives
		 * true.
		 */
		public boolean isNearLeftEdge(){
			boolean res = false;
			if(null == layoutParams || null == ballView){
				return res;
			}
			int left = 0;
			if(null != leftTipsView && View.VISIBLE == leftTipsView.getVisibility()){
				left = leftTipsView.getWidth();
			}
			res = ((layoutParams.x + left) <= ballView.getViewWidth()*1.5f);
			return res;
		}

		public boolean isTipsToRight(){
			return isOnLeftHalf() || isNearLeftEdge();
		}

		/**
		 * With screen width 1080 and ball width 100, the threshold is 1080 - 250 = 830, so a ball
		 * edge at 830 or beyond counts as near the right.
		 */
		public boolean isNearRightEdge(){
			boolean res = false;
			if(null == layoutParams || null == ballView){
				return res;
			}
			int left = 0;
			if(null != leftTipsView && View.VISIBLE == leftTipsView.getVisibility()){
				left = leftTipsView.getWidth();
			}
			res = ((layoutParams.x + left) >= getScreenWidth() - (ballView.getViewWidth() * 2.5f));
			return res;
		}



		private int getLeftLimit(){
			return 0;
		}

		/**
		 * The right dock target is x equal to the full screen width. scheduleAutoHide compares x
		 * against this exact value.
		 */
		private int getRightLimit(){
			if(null == ballView){
				return 0;
			}
			return getScreenWidth();
		}

		/**
		 * The float deltas are truncated toward zero, so a 2.7 px drag step moves 2 px.
		 */
		private void moveBy(float dx, float dy){
			if(null == layoutParams){
				return;
			}
			int x = layoutParams.x + (int) dx;
			int y = layoutParams.y + (int) dy;
			moveTo(x, y);
		}

		/**
		 * While a tip is visible during a drag, it queues a tip side change. The queued value
		 * becomes false when the right tip would reach the screen edge (x + tip width + 2.5 ball
		 * widths >= screen width). It becomes true when a visible left tip's ball comes within one
		 * ball width of the left edge.
		 */
		private void updateTipsSide(float x, float y){
			if(null == ballView || null == leftTipsView || null == rightTipsView){
				return;
			}
			boolean isTipsShow = leftTipsView.getVisibility() == View.VISIBLE || rightTipsView.getVisibility() == View.VISIBLE;
			if(!isTipsShow){
				return;
			}

			if(rightTipsView.getVisibility() == View.VISIBLE){
				rightTipsView.getGlobalVisibleRect(visibleRect);
				int width = (visibleRect.right - visibleRect.left);
				if((x + width + ballView.getViewWidth()*2.5f) >= DimenUtil.getScreenWidth(ballView.getContext())){
					ballView.setQueuedTipSide(false);
				}
			}
			else{
				if(leftTipsView.getVisibility() == View.VISIBLE){
					leftTipsView.getGlobalVisibleRect(visibleRect);
					if(x <= ballView.getViewWidth()){
						ballView.setQueuedTipSide(true);
					}
				}
			}
		}

		/**
		 * Silently ignored until the ball view is attached, so animator updates after removal do
		 * nothing.
		 */
		private void moveTo(int x, int y){
			if(!isViewAttached(ballView)){
				return;
			}

			if(null == layoutParams || null == windowManager){
				return;
			}

			layoutParams.x = x;
			layoutParams.y = y;
			windowManager.updateViewLayout(ballView, layoutParams);
		}

		private void applyPopupInfo(PopupInfo popupInfo){
			if(null == ballView){
				return;
			}

			ballView.setBubbleInfo(popupInfo);
		}

		private void setDockedVisual(boolean hasRedDot){
			if(null == ballView){
				return;
			}

			ballView.setHasRedDot(hasRedDot);

		}

		private void setBallHighlight(boolean lock){
			if(null == ballView){
				return;
			}
			ballView.setLocked(lock);
		}

		/**
		 * Called on each drag step. The first call creates and adds the hide target and slides it
		 * in; later calls only recompute the hover. Hiding cancels the slide-in, removes the view
		 * and clears the reference. Any failure is printed, not thrown.
		 */
		private void setHideIconVisible(boolean visible){
			try{
				if(visible){
					if(null != hideIcon && null != ballView){
						updateHideIconHover();
					}
					else if(null == hideIcon && null != ballView){
						if(overHideIcon){
							overHideIcon = false;
						}
						Context context = ballView.getContext();
						if(null == context || null == windowManager){
							return;
						}

						hideIcon = new FloatingHideView(context);
						windowManager.addView(hideIcon, hideIconParams);
						animateHideIconIn();
					}
				}
				else{
					if(null != hideAnimator){
						if(hideAnimator.isRunning())
							hideAnimator.cancel();
						hideAnimator = null;
					}

					if(null != windowManager && null != hideIcon){
						windowManager.removeView(hideIcon);
					}

					if(null != hideIcon){
						hideIcon = null;
					}
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}

		/**
		 * Gravity sets only START, so layoutParams.y is an offset from the vertical centre. The
		 * icon centre is moved into that frame: screenHeight - iconHeight + iconY -
		 * screenHeight/2, which assumes the hide view sits at the bottom.
		 */
		private void updateHideIconHover(){
			if(null == ballView || null == layoutParams || null == hideIcon || null == hideIconParams){
				return;
			}

			int screenHeight = getScreenHeight();
			float iconX = hideIcon.getHideIconCenterX();
			float iconY = hideIcon.getHideIconCenterY();
			int centerX = (int)(iconX + 0.5f);
			int centerY = (int)((screenHeight * 0.5f) - (hideIcon.getHeight()) +  iconY + 0.5f);

			int left = 0;
			if(null != leftTipsView && View.VISIBLE == leftTipsView.getVisibility()){
				left = leftTipsView.getWidth();
			}
			int ballCenterX = (layoutParams.x + left) + (ballView.getViewWidth()/2);
			int ballCenterY = layoutParams.y;
			int dx = ballCenterX - centerX;
			int dy = ballCenterY - centerY;
			// Hovering means the circles touch. With an icon radius of 60 and a ball 100 wide, the
			// radius is 111; dx 80 and dy 70 give 11300 <= 12321, so the ball is hovered.
			int radius = hideIcon.getHideIconRadius() + (ballView.getViewWidth()/2) + 1;

			overHideIcon = (dx*dx + dy*dy) <= (radius*radius);

			hideIcon.setIconHovered(overHideIcon);
		}

		/**
		 * Before KitKat, an attached view is detected through its window token.
		 */
		private boolean isViewAttached(View view){
			if(null == view){
				return false;
			}
			boolean res = false;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				res = view.isAttachedToWindow();
			}
			else{
				res = (null != view.getWindowToken());
			}
			return res;
		}

		/**
		 * Left wins when the ball centre is exactly at the midpoint, since both half tests are
		 * true there. The method only returns at the else branch when layoutParams is null. The
		 * tip side is updated before the HIDE check, so a hidden ball still flips its tips.
		 */
		private void snapToEdge(){
			if(null == ballView){
				return;
			}
			boolean tipVisible = ballView.isTipsShowing();
			float targetX;
			if(isOnLeftHalf() || isNearLeftEdge()){
				targetX = getLeftLimit();
				if(tipVisible){
					ballView.setTipsSide(true);
				}
			}
			else if(isOnRightHalf() || isNearRightEdge()){
				targetX = getRightLimit();
				if(tipVisible){
					ballView.setTipsSide(false);
				}
			}
			else{
				return;
			}

			if(BallState.HIDE == state){
				return;
			}
			state = BallState.ANIM;

			if(null == layoutParams){
				return;
			}
			ValueAnimator animator = ValueAnimator.ofFloat(layoutParams.x, targetX);
			animator.setDuration(300);
			animator.setInterpolator(new LinearInterpolator());
			// The state is reset only if no drag or hide changed it during the 300 ms run. The
			// auto-hide countdown starts from here.
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if(BallState.ANIM == state){
						state = BallState.IDLE;
						scheduleAutoHide();
					}
				}
			});
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Object value = animation.getAnimatedValue();
					// The value is read as an object and type-checked before unboxing, so an
					// unexpected value type skips a frame instead of throwing.
					if(!(value instanceof Float)) {
						return;
					}
					float animValue = (float) value;
					moveTo((int)animValue, layoutParams.y);
				}
			});
			animator.start();
		}

		private boolean isOnLeftHalf(){
			if(null == layoutParams || null == ballView){
				return false;
			}
			try{
				boolean res = false;
				int left = 0;
				if(null != leftTipsView && View.VISIBLE == leftTipsView.getVisibility()){
					left = leftTipsView.getWidth();
				}
				res = (layoutParams.x + left + ballView.getViewWidth()/2) <= (getScreenWidth()/2);
				return res;
			} catch (Exception ex){
				ex.printStackTrace();
			}
			return false;
		}

		private boolean isOnRightHalf(){
			if(null == layoutParams || null == ballView){
				return false;
			}
			try{
				boolean res = false;
				int left = 0;
				if(null != leftTipsView && View.VISIBLE == leftTipsView.getVisibility()){
					left = leftTipsView.getWidth();
				}
				res = (layoutParams.x + left + ballView.getViewWidth()/2) >= (getScreenWidth()/2);
				return res;
			} catch (Exception ex){
				ex.printStackTrace();
			}
			return false;
		}

		/**
		 * Re-posting first removes the pending hide, so only the latest snap counts. After 3000 ms
		 * the ball tucks only if it is still IDLE and exactly at x 0 or x equal to the screen
		 * width. It leans START when near the left and END otherwise.
		 */
		private void scheduleAutoHide(){
			if(null == ballView){
				return;
			}
			if(null != hideRunnable){
				ballView.removeCallbacks(hideRunnable);
			}
			hideRunnable = new Runnable() {
				@Override
				public void run() {
					if(null == layoutParams || null == ballView){
						return;
					}
					if(!BallState.IDLE.equals(state)){
						return;
					}
					if(layoutParams.x == getLeftLimit() || layoutParams.x == getRightLimit()){
						if(isNearLeftEdge()){
							ballView.setBallGravity(Gravity.START);
						}
						else{
							ballView.setBallGravity(Gravity.END);
						}
						state = BallState.HIDE;
					}
				}
			};
			ballView.postDelayed(hideRunnable, 3000);
		}

		/**
		 * Resets the lock even when nothing is attached, so a re-shown ball always starts
		 * unlocked. Unregistering from the event bus pairs with the register call in display.
		 */
		private void removeBall(){
			Logger2.e("MuMuFloatingManager", "hide: mShowing = " + showing);
			lockState = LockState.UNLOCK;
			if(!isViewAttached(ballView)){
				return;
			}
			if (!showing) {
				return;
			}
			showing = false;
			if(null != windowManager){
				windowManager.removeView(ballView);
			}
			if(null != hideRunnable && null != ballView){
				ballView.removeCallbacks(hideRunnable);
			}
			EventBus.GLOBAL.unregister(this);

			if(null != layoutParams){
				savedX = downLayoutX;
				savedY = downLayoutY;
			}
		}

		/**
		 * The report goes out in finally, so it is sent even when the uid or app label lookup
		 * throws. Any field not yet gathered stays an empty string.
		 */
		private void reportFloatingShown(){
			String pkg = "";
			String appName = "";
			String gameUid = "";

			try{
				LoginInfo session = UserSessionManager.getInstance().getValidLogin();
				gameUid = (session != null) ? session.getGameUid() : "";

				Context context = null;
				if(null != ballView){
					context = ballView.getContext();
				}
				else if(null != activityRef){
					context = activityRef.get();
				}

				if(null != context){
					pkg = context.getPackageName();
					PackageItemInfo applicationInfo = context.getApplicationInfo();
					PackageManager packageManager = context.getPackageManager();
					if(null != packageManager && null != applicationInfo){
						appName = applicationInfo.loadLabel(packageManager).toString();
					}
				}
			} catch (Exception ex){
				ex.printStackTrace();
			} finally {
				try{
					AnalyticsEvents.reportFloatingBallHide(gameUid, pkg, appName);
				} catch (Exception ex2){
					ex2.printStackTrace();
				}
			}
		}

		/**
		 * Runs on every release but acts only when the ball was dropped on the hide target.
		 * Without the skip pref, the ball is removed first and the guide dialog decides what
		 * happens. onHide reports the hide. onCancel puts the ball back at its drag-start spot.
		 * onDismissed saves the checkbox when it changed.
		 */
		private void showLockDialog(){
			if(!overHideIcon){
				return;
			}
			overHideIcon = false;
			if(null == ballView || null == ballView.getContext()){
				return;
			}
			try{
				if(hideIconEnabled){
					reportFloatingShown();
					removeBall();
				}
				else if(null != activityRef){
					if(null != lockDialog && lockDialog.isShowing()){
						return;
					}
					removeBall();
					lockDialog = FloatingGuideDialog.show(activityRef.get(), new FloatingGuideDialog.FloatingGuideListener() {
						@Override
						public void onHide() {
							reportFloatingShown();
							removeBall();
						}

						@Override
						public void onCancel() {
							savedX = downLayoutX;
							savedY = downLayoutY;
							resumeShow();
						}

						@Override
						public void onDismissed(boolean isChecked) {
							lockDialog = null;
							if(isChecked != hideIconEnabled){
								hideIconEnabled = isChecked;
								try {
									SdkPrefs.setIgnoreFloatingHideGuide(isChecked);
								} catch (Exception ex){
									ex.printStackTrace();
								}
							}
						}

					});

				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}

		/**
		 * Builds a fresh ball view and layout params for this activity. display must call it
		 * before addView, and it restores the position from savedX/savedY.
		 */
		public void attach(Activity activity) {
			activityHash = activity.hashCode();
			windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
			touchSlop = viewConfiguration.getScaledTouchSlop();

			ballView = new MuMuBallView(activity);
			rightTipsView = (MuMuBallTipsViewRight) ballView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_view_right"));
			leftTipsView = (MuMuBallTipsViewLeft) ballView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_view_left"));
			ballContainer = ballView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_view_container"));
			ballView.setOnTouchListener(this);

			layoutParams = new WindowManager.LayoutParams();
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.format = PixelFormat.RGBA_8888;
			layoutParams.gravity = Gravity.START;
			DisplayCutoutHelper.applyCutoutMode(activity, layoutParams);

			layoutParams.x = savedX;
			layoutParams.y = savedY;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

			handler = new Handler(Looper.getMainLooper());
			// Fires after a one-second press while unlocked. It shows a toast, may queue the
			// unlock tip, vibrates, highlights the ball, sets LOCK and snaps the ball to an edge.
			lockRunnable = new Runnable() {
				@Override
				public void run() {
					if(null == ballView){
						return;
					}
					Toast.makeText(ballView.getContext(), ballView.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_toast_lock")), Toast.LENGTH_SHORT).show();
					// 显示解锁 TIPS
					if(SdkPrefs.shouldShowBallUnlockTips()){
						if(!ballView.isTipsShowing()){
							// The tip goes on the right side unless the ball is near the right
							// edge.
							if(isNearLeftEdge() || !isNearRightEdge()){
								ballView.setQueuedTipSide(true);
							}
							else{
								ballView.setQueuedTipSide(false);
							}
						}
						ballView.addUnlockTip(false);
					}
					ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					setBallHighlight(true);
					lockState = LockState.LOCK;
					snapToEdge();
				}
			};
			// Fires after a one-second press while locked. The click is cancelled before the null
			// check, so even a torn-down view drops the pending click.
			unlockRunnable = new Runnable() {
				@Override
				public void run() {
					clickable = false;
					if(null == ballView){
						return;
					}
					Toast.makeText(ballView.getContext(), ballView.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_toast_unlock")), Toast.LENGTH_SHORT).show();
					lockState = LockState.UNLOCK;
					ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					setBallHighlight(false);
				}
			};
			if (SdkPrefs.shouldShowBallLockTips()) {
				ballView.setQueuedTipSide(true);
			}

			// Clears the old reference before replacing it.
			if(null != activityRef){
				activityRef.clear();
			}
			activityRef = new WeakReference<Activity>(activity);
			hideIconParams = FloatingHideView.createLayoutParams(activity, getScreenHeight());

			// These are reset per attach, because detach may have left a dialog or hover flag from
			// the previous activity.
			hideIcon = null;
			overHideIcon = false;
			lockDialog = null;
			hideIconEnabled = SdkPrefs.isIgnoreFloatingHideGuide();
		}

		/**
		 * Pending long-press runnables are removed first, so they cannot fire against a view being
		 * torn down. Removal failures are caught, so the references below are always cleared.
		 */
		public void detach() {
			if(null != handler){
				handler.removeCallbacks(lockRunnable);
				handler.removeCallbacks(unlockRunnable);
			}
			removeBall();
			try{
				if(null != windowManager && null != hideIcon){
					windowManager.removeView(hideIcon);
				}
				if(null != lockDialog && lockDialog.isShowing()){
					try{
						lockDialog.dismiss();
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
				setHideIconVisible(false);
				if(null != activityRef){
					activityRef.clear();
					activityRef = null;
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
			ballView = null;
			windowManager = null;
			overHideIcon = false;
		}

		/**
		 * Each display rebuilds the views. showing is set before detach, and removeBall only
		 * clears it for a view that is still attached. The snap is posted so that it runs after
		 * layout, when the widths it needs are known. A BadTokenException rolls the state back so
		 * that a later call can retry.
		 */
		public void display(Activity activity) {
			Logger2.e("MuMuFloatingManager", "show: mShowing = " + showing);
			if (showing) {
				return;
			}
			showing = true;

			if (null != this.ballView) {
				detach();
			}
			attach(activity);

			try {
				if (null != windowManager) {
					windowManager.addView(ballView, layoutParams);
					DisplayCutoutHelper.syncSystemUiVisibility(activity, ballView);
				}
				state = BallState.IDLE;
				ballView.post(new Runnable() {
					@Override
					public void run() {
						snapToEdge();
					}
				});
			} catch (WindowManager.BadTokenException e) {
				Logger2.w("MuMuFloatingManager", "show: add ball crash");
				showing = false;
				windowManager = null;
				ballView = null;
				e.printStackTrace();
				return;
			}
			// Unregistering before registering keeps a re-shown window from being registered
			// twice.
			EventDispatcher eventBus = EventBus.GLOBAL;
			eventBus.unregister(this);
			eventBus.register(this);
		}

		/**
		 * Raw coordinates are used because the window itself moves under the finger, which would
		 * make view-relative coordinates drift.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if(null == ballView){
				return false;
			}
			final int action = motionEvent.getAction();
			final float x = motionEvent.getRawX();
			final float y = motionEvent.getRawY();

			if (BallState.ANIM.equals(state)){
				return true;
			}

			if(MotionEvent.ACTION_DOWN != action && !touching){
				return true;
			}

			// On press, the start position is recorded and a lock or unlock toggle is scheduled
			// for 1000 ms later.
			switch (action){
				case MotionEvent.ACTION_DOWN:{
					if(null != layoutParams){
						downLayoutX = layoutParams.x;
						downLayoutY = layoutParams.y;
					}
					lastRawX = x;
					lastRawY = y;
					touching = true;
					clickable = true;
					ballView.setPressed(true);
					if (handler != null) {
						handler.postDelayed(LockState.UNLOCK == lockState ? lockRunnable : unlockRunnable, 1000);
					}
					// 隐藏的时候，不响应点击事件
					if (BallState.HIDE.equals(state) && LockState.UNLOCK == lockState) {
						// A hidden, unlocked ball is recentred and set back to IDLE, and the press
						// is consumed.
						cancelDrag();
						return true;
					}

					return false;
				}
				case MotionEvent.ACTION_UP:
				// A release after a drag only ends the drag. Otherwise it clicks when the ball is
				// unlocked and clickable. An unlocked ball then snaps to an edge, a drop on the
				// hide target is handled, and the hide target is removed.
				case MotionEvent.ACTION_CANCEL:{
					if(null != handler){
						handler.removeCallbacks(lockRunnable);
						handler.removeCallbacks(unlockRunnable);
					}
					lastRawX = x;
					lastRawY = y;
					touching = false;
					ballView.setPressed(false);
					if(BallState.MOVING.equals(state)){
						// 从移动状态恢复为空闲
						state = BallState.IDLE;
					}
					else{
						// 非移动状态，执行点击事件
						if (LockState.UNLOCK == lockState && clickable) {
							ballView.onBallClick();
						}
					}
					if (LockState.UNLOCK == lockState) {
						snapToEdge();
					}

					showLockDialog();
					setHideIconVisible(false);
					return true;
				}
				case MotionEvent.ACTION_MOVE:{
					// A drag starts once either axis passes touchSlop from the press point. With a
					// slop of 16, a 20 px move starts it. After that, every move is applied.
					// Locked balls cancel the pending toggle but do not move.
					if(BallState.MOVING.equals(state)
							|| Math.abs(x - lastRawX) > touchSlop
							|| Math.abs(y - lastRawY) > touchSlop){
						if(null != handler){
							handler.removeCallbacks(lockRunnable);
							handler.removeCallbacks(unlockRunnable);
						}
						if (LockState.LOCK == lockState) {
							return true;
						}
						// 进入移动状态
						if(!BallState.MOVING.equals(state)){
							// Runs once per drag, on entering MOVING.
							ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							ballView.setBallGravity(Gravity.CENTER);
							state = BallState.MOVING;
						}
						moveBy(x - lastRawX, y - lastRawY);
						updateTipsSide(layoutParams.x, layoutParams.y);

						lastRawX = x;
						lastRawY = y;

						setHideIconVisible(true);
						return true;
					}
					break;
				}
				default:
					break;
			}
			return false;
		}

		private void cancelDrag() {
			if(null == ballView){
				return;
			}
			ballView.setBallGravity(Gravity.CENTER);
			state = BallState.IDLE;
		}

		/**
		 * The icon stays invisible until the post runs after layout, when its height is known. It
		 * then slides up from its own height to 0 over 300 ms. If the animator fails, it is shown
		 * in place instead.
		 */
		private void animateHideIconIn() {
			if(null == hideIcon){
				return;
			}
			hideIcon.setVisibility(View.INVISIBLE);
			hideIcon.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_floating_hide_bg"));
			hideIcon.post(new Runnable() {
				@Override
				public void run() {
					if(null == hideIcon){
						return;
					}
					try {
						hideIcon.setVisibility(View.VISIBLE);
						hideIcon.setTranslationY(hideIcon.getHeight());
						ObjectAnimator animator = new ObjectAnimator();
						animator.setTarget(hideIcon);
						animator.setPropertyName("translationY");
						animator.setFloatValues(0);
						animator.setInterpolator(new AccelerateInterpolator());
						animator.setDuration(300);
						animator.start();
						hideAnimator = animator;
					} catch (Exception ex2){
						ex2.printStackTrace();
						hideIcon.setVisibility(View.VISIBLE);
						hideIcon.setTranslationY(0);
						hideAnimator = null;
					}
				}
			});
		}

		public MuMuBallView getBallView() {
			return this.ballView;
		}
	}

	/**
	 * 重新获取用户信息
	 */
	public void fetchUserInfo(Activity activity) {
		if(null == this.application){
			return;
		}

		if(null == this.floatingWindow){
			return;
		}

		final LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
		if (loginInfo == null) {
			return;
		}

		if(null == activity || activity.isFinishing()){
			if(null == this.floatingWindow || null == this.floatingWindow.ballView){
				return;
			}
			if(!(this.floatingWindow.ballView.getContext() instanceof Activity)){
				return;
			}
			activity = (Activity)this.floatingWindow.ballView.getContext();
		}
		if(activity.isFinishing()){
			return;
		}

		HttpApi.getInstance().fetchMessageDetail(1, new ActivityCallback<UserProfile>(activity) {
			@Override
			public void onSuccess(UserProfile data) {
				// Only a successful profile updates the screen-time flag, the stored sub-account
				// and the shared mobile number.
				if (data.isSuccess()) {
					ScreenTimeManager.controller.setChildDefendEnabled(data.isCheckScreenTime());
					UserInfo2 userInfo = UserInfo2.convert(data);
					UserSessionManager.getInstance().setSubAccount(userInfo);
					ShareLoginManager.INSTANCE.updateMobile(data.getMobile(), data.getUid());
				}
			}
		});
	}
}
