package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.MessageRoutes;

/** Job 5: the message centre (launch type 6): the paged list from user/messages, next and previous pages, a tap opens the message. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MessageInfo) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void pagesThroughTheMessagesAndOpensOne() throws Exception {
        UserPagesStart start = new UserPagesStart();
        Activity page = start.open(6, null);
        ListView list = page.findViewById(R.id.mumu_sdk_uc_message_list);
        TextView number = page.findViewById(R.id.mumu_sdk_message_indicator_number);
        View next = page.findViewById(R.id.mumu_sdk_message_indicator_next);
        View prev = page.findViewById(R.id.mumu_sdk_message_indicator_pre);
        Await.until("the first page", () -> list.getAdapter().getCount() > 0);

        // the server hands out the 5 newest of 6; a page shows 4
        assertEquals(List.of("消息6", "消息5", "消息4", "消息3"), titles(list));
        assertEquals("1", number.getText().toString());
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        // the next page asks for the older ones below the last one held
        next.performClick();
        Await.until("the second page", () -> titles(list).equals(List.of("消息2", "消息1")));
        assertTrue(start.server.requestsTo("/mumuapi/api/v1/user/messages").get(1).contains("from_id=2&fetch_type=2"));
        assertEquals("2", number.getText().toString());
        assertTrue(prev.isEnabled());

        prev.performClick();
        assertEquals("消息6", titles(list).get(0));

        // a tap opens the message page
        list.performItemClick(null, 0, 0);
        shadowOf(page.getMainLooper()).idle();
        Fragment shown = page.getFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container);
        assertTrue(shown instanceof WebLinkFragment);
        WebView web = shown.getView().findViewById(R.id.mumu_sdk_uc_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("#/sdk/message?id=6&"));
    }

    @Test
    public void noMessagesShowsTheEmptyPage() throws Exception {
        UserPagesStart start = new UserPagesStart();
        MessageRoutes.messages.put(start.account.uid, new ArrayList<>());
        Activity page = start.open(6, null);
        View empty = page.findViewById(R.id.mumu_sdk_uc_message_empty_layout);
        Await.until("the empty page", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedLoadOffersReload() throws Exception {
        UserPagesStart start = new UserPagesStart();
        MessageRoutes.failing.put("user/messages", 5001);
        Activity page = start.open(6, null);
        View reload = page.findViewById(R.id.mumu_sdk_uc_message_refresh_layout);
        Await.until("the reload", () -> reload.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.mumu_sdk_uc_message_refresh).performClick();
        ListView list = page.findViewById(R.id.mumu_sdk_uc_message_list);
        Await.until("the list", () -> list.getAdapter().getCount() == 4);
        assertEquals(View.GONE, reload.getVisibility());
    }
}
