package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.MessageRoutes;

/** Job 6: the gifts (user centre action "gift"): the list from user/gifts, copy puts the code on the clipboard, more/less folds the instructions. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheGiftsCopiesACodeAndFoldsLongInstructions() throws Exception {
        UserPagesStart start = new UserPagesStart();
        long now = System.currentTimeMillis() / 1000L;
        List<org.json.JSONObject> gifts = new ArrayList<>();
        // instructions far wider than their line
        String longInstructions = String.join("", java.util.Collections.nCopies(20, "在游戏的设置页面中找到兑换入口，输入兑换码后即可领取，每个角色限领一次。"));
        gifts.add(MessageRoutes.gift("新手礼包", "金币×100", longInstructions, "GZCQ-NEW-1", now - 86400L, now + 86400L));
        gifts.add(MessageRoutes.gift("周末礼包", "钻石×10", "登录领取", "GZCQ-WEEK-1", now - 7 * 86400L, now - 86400L));
        MessageRoutes.gifts.put(start.account.uid, gifts);
        Activity page = start.open(3, "gift");
        ListView list = page.findViewById(R.id.mumu_sdk_gift_list);
        Await.until("the gifts", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);

        View first = list.getChildAt(0);
        View expired = list.getChildAt(1);
        assertEquals("新手礼包", text(first, R.id.mumu_sdk_gift_item_title));
        assertEquals("兑换码：GZCQ-NEW-1", text(first, R.id.mumu_sdk_gift_item_code));
        // the expired one shows its mark and no copy
        assertEquals(View.VISIBLE, expired.findViewById(R.id.mumu_sdk_gift_item_outdated).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.mumu_sdk_gift_item_copy).getVisibility());

        first.findViewById(R.id.mumu_sdk_gift_item_copy).performClick();
        shadowOf(page.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GZCQ-NEW-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // the long instructions were folded to one line with "more"; a tap unfolds them, another folds them again
        TextView instructions = first.findViewById(R.id.mumu_sdk_gift_item_instructions);
        View more = first.findViewById(R.id.mumu_sdk_gift_item_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(1, instructions.getMaxLines());
        first.performClick();
        assertTrue(instructions.getMaxLines() > 1);
        first.performClick();
        assertEquals(1, instructions.getMaxLines());
        // the short instructions need no fold
        assertEquals(View.INVISIBLE, expired.findViewById(R.id.mumu_sdk_gift_item_more).getVisibility());
    }

    @Test
    public void noGiftsShowsThePlaceHolder() throws Exception {
        UserPagesStart start = new UserPagesStart();
        MessageRoutes.gifts.put(start.account.uid, new ArrayList<>());
        Activity page = start.open(3, "gift");
        View placeHolder = page.findViewById(R.id.mumu_sdk_gift_place_holder);
        Await.until("the place holder", () -> placeHolder.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedLoadOffersReload() throws Exception {
        UserPagesStart start = new UserPagesStart();
        MessageRoutes.failing.put("user/gifts", 5001);
        Activity page = start.open(3, "gift");
        View reload = page.findViewById(R.id.mumu_sdk_gift_reload_layout);
        Await.until("the reload", () -> reload.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.mumu_sdk_gift_reload_btn).performClick();
        View list = page.findViewById(R.id.mumu_sdk_gift_list);
        Await.until("the list", () -> list.getVisibility() == View.VISIBLE);
    }
}
