package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calvevia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The agreement screen, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    private static Dialog click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void agreeLeadsToSplashAndIsKept() {
        XieYiActivity first = Robolectric.buildActivity(XieYiActivity.class).setup().get();
        TextView rule = ShadowDialog.getLatestDialog().findViewById(R.id.fx_tv_new_rule);
        assertTrue(rule.getText().toString().contains("《用户注册协议》"));
        // its link opens the agreement on the port the build set
        ((Spanned) rule.getText()).getSpans(0, rule.length(), ClickableSpan.class)[0].onClick(rule);
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/agreement/user.html",
                shadowOf(first).getNextStartedActivity().getStringExtra("url"));
        click(R.id.fx_btn_realname_ok);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // agreed once: the next start goes straight on, with no dialog
        Dialog before = ShadowDialog.getLatestDialog();
        XieYiActivity second = Robolectric.buildActivity(XieYiActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineThenAgreeReturnsThenRefuseCloses() {
        ActivityController<XieYiActivity> controller = Robolectric.buildActivity(XieYiActivity.class).setup();
        XieYiActivity activity = controller.get();
        Dialog agreement = click(R.id.fx_btn_realname_next);
        Dialog decline = ShadowDialog.getLatestDialog();
        assertNotSame(agreement, decline);
        assertTrue(((TextView) decline.findViewById(R.id.fx_tv_new_rule)).getText().toString().endsWith("点击拒绝将退出游戏。"));

        // agree on the decline dialog: back to the agreement
        click(R.id.fx_btn_realname_ok);
        assertNotSame(decline, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // refuse, then refuse again: the app closes without going on
        click(R.id.fx_btn_realname_next);
        click(R.id.fx_btn_realname_next);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
