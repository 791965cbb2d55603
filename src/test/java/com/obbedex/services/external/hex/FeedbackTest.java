package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.yh.gzcq.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.MessageRoutes;

/** Job 8: feedback (user centre action "feedback"): text and an optional 11-digit contact to other/feedback; the service link opens. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendsTheTextAndContact() throws Exception {
        UserPagesStart start = new UserPagesStart();
        Activity page = start.open(3, "feedback");
        ((EditText) page.findViewById(R.id.mumu_sdk_uc_feedback_text)).setText("充值后没有到账");
        ((EditText) page.findViewById(R.id.mumu_sdk_uc_feedback_contact)).setText("13800138000");
        page.findViewById(R.id.mumu_sdk_uc_feedback_commit).performClick();
        Await.until("the answer", page::isFinishing);

        JSONObject sent = MessageRoutes.feedback.get(start.account.uid).get(0);
        assertEquals("充值后没有到账", sent.getString("content"));
        assertEquals("13800138000", sent.getString("mobile"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theContactIsOptionalButWholeAndAServerErrorIsShown() throws Exception {
        UserPagesStart start = new UserPagesStart();
        Activity page = start.open(3, "feedback");
        EditText contact = page.findViewById(R.id.mumu_sdk_uc_feedback_contact);
        android.view.View commit = page.findViewById(R.id.mumu_sdk_uc_feedback_commit);
        assertFalse(commit.isEnabled());
        ((EditText) page.findViewById(R.id.mumu_sdk_uc_feedback_text)).setText("闪退");
        assertTrue(commit.isEnabled());
        contact.setText("138");
        assertFalse(commit.isEnabled());
        contact.setText("");
        assertTrue(commit.isEnabled());

        MessageRoutes.failing.put("other/feedback", 5001);
        commit.performClick();
        Await.until("the error", () -> "服务繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        commit.performClick();
        Await.until("the answer", page::isFinishing);
        assertEquals("", MessageRoutes.feedback.get(start.account.uid).get(0).getString("mobile"));
    }

    @Test
    public void theServiceLinkOpensTheServersLink() throws Exception {
        UserPagesStart start = new UserPagesStart();
        Activity page = start.open(3, "feedback");
        TextView service = page.findViewById(R.id.mumu_sdk_service_view);
        ClickableSpan[] spans = ((Spanned) service.getText()).getSpans(0, service.length(), ClickableSpan.class);
        spans[0].onClick(service);
        Intent[] view = new Intent[1];
        Await.until("the browser", () -> {
            for (Intent next = shadowOf(page).getNextStartedActivity(); next != null; next = shadowOf(page).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    view[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertEquals(MessageRoutes.FEEDBACK_LINK, view[0].getDataString());
        List<String> asked = start.server.requestsTo("/mumuapi/api/v1/other/feedback/link");
        assertEquals(1, asked.size());
    }
}
