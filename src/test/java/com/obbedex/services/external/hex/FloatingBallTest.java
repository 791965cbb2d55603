package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.MuMuBallView;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 1: the floating ball over the game after login: its bubbles, dragging, hiding, the tap to the user centre. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    private static MuMuBallView ball() {
        FloatingBallManager.FloatingBallWindow window = FloatingBallManager.getInstance().getFloatingWindow();
        return window == null ? null : window.getBallView();
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Object state(String name) throws Exception {
        java.lang.reflect.Field field = FloatingBallManager.FloatingBallWindow.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(FloatingBallManager.getInstance().getFloatingWindow());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shownAfterLoginWithItsBubbleAndATapOpensTheUserCentre() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007001", "");
        Await.until("the ball shows", () -> ball() != null && ball().isAttachedToWindow());
        MuMuBallView ball = ball();
        assertEquals(start.game, ball.getContext());
        Await.until("the bubble shows", () -> "新礼包可领取".equals(((TextView) LoggedInGame.view(ball,
                "mumu_sdk_ball_view_tips_content_text")).getText().toString()) && ball.isTipsShowing());
        assertFalse(start.server.requestsTo("/mumuapi/api/v1/user/notifications").isEmpty());

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(MuMuApiImpl.getStack().getTop() instanceof H5FullWebFragment);
        assertEquals(SdkPrefs.getEntryUrl(), ((H5FullWebFragment) MuMuApiImpl.getStack().getTop()).getArguments().getString("url"));
        MuMuApiImpl.getStack().closeAll();
        settle();
    }

    @Test
    public void whereTheClientFeatureSaysSoATapOpensTheH5Activity() throws Exception {
        new LoggedInGame("13800007002", "");
        Await.until("the ball shows", () -> ball() != null && ball().isAttachedToWindow());
        MuMuApiImpl.getInstance().clientFeature().put("disable_lifecycle_view", "1");
        try {
            touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
            touch(ball(), MotionEvent.ACTION_UP, 10, 10);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals("com.obbedex.services.activity.H5LaunchActivity", started.getComponent().getClassName());
            assertEquals(SdkPrefs.getEntryUrl(), started.getStringExtra("url"));
        } finally {
            MuMuApiImpl.getInstance().clientFeature().remove("disable_lifecycle_view");
        }
    }

    @Test
    public void draggedItSnapsToAnEdgeAndDroppedOnTheTargetTheGuideHidesIt() throws Exception {
        new LoggedInGame("13800007003", "");
        Await.until("the ball shows", () -> ball() != null && ball().isAttachedToWindow());
        MuMuBallView ball = ball();
        settle();
        int width = ball.getResources().getDisplayMetrics().widthPixels;

        // dragged (held on the ball itself, not its bubble) to just right of the middle and let go: it snaps to the right edge
        View held = LoggedInGame.view(ball, "mumu_sdk_ball_view_container");
        float x = held.getLeft() + held.getWidth() / 2f;
        float y = held.getTop() + held.getHeight() / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_MOVE, x + width / 2f + 40, y + 100);
        touch(ball, MotionEvent.ACTION_UP, x + width / 2f + 40, y + 100);
        settle();
        assertEquals(width, params(ball).x);
        settle();

        // dragged onto the hide target, the guide asks; hide takes the ball away
        x = held.getLeft() + held.getWidth() / 2f;
        y = held.getTop() + held.getHeight() / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_MOVE, x - width / 2f, y);
        settle();
        FloatingHideView target = (FloatingHideView) state("hideIcon");
        assertNotNull("the hide target shows while dragging", target);
        int screenHeight = ((WindowManager) ball.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int left = ball.getLeftTipsWidth();
        float dx = target.getHideIconCenterX() - (params(ball).x + left + ball.getViewWidth() / 2f);
        float dy = screenHeight * 0.5f - target.getHeight() + target.getHideIconCenterY() - params(ball).y;
        touch(ball, MotionEvent.ACTION_MOVE, x - width / 2f + dx, y + dy);
        touch(ball, MotionEvent.ACTION_UP, x - width / 2f + dx, y + dy);
        FloatingGuideDialog guide = (FloatingGuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        settle();
        assertFalse(ball.isAttachedToWindow());
        LoggedInGame.view(guide.getWindow().getDecorView(), "mumu_sdk_floating_hide_btn").performClick();
        settle();
        assertFalse(guide.isShowing());
        assertFalse(ball.isAttachedToWindow());
        assertFalse(ball.isShown());
    }
}
