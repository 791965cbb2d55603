package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.yh.gzcq.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import standin.BackgroundRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * Upgrade: check_update at init offers a package → the upgrade page → download (pause, resume, retry)
 * → MD5 checked → install through the upgrade file provider; a bad MD5 or a network error shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private BackgroundStart start;
    private Activity page;

    @After
    public void noUpdate() {
        BackgroundRoutes.updateOffered = false;
        BackgroundRoutes.updateMd5 = null;
        BackgroundRoutes.downloadBroken = false;
        BackgroundRoutes.downloadGate = null;
    }

    /** the game starts with an update offered: the upgrade page the SDK opens */
    private void openUpgradePage() throws Exception {
        BackgroundRoutes.updateOffered = true;
        start = new BackgroundStart();
        Intent[] found = {null};
        Await.until("the upgrade page", () -> (found[0] = start.started(MultiLaunchActivity.class.getName())) != null);
        assertEquals(3, found[0].getIntExtra("type", -1));
        page = Robolectric.buildActivity(MultiLaunchActivity.class, found[0]).setup().get();
        assertEquals("发现新版本 1.1", text("mumu_sdk_upgrade_title"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!"action_upgrade".equals(service.getAction())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        BackgroundStart.startService(service);
    }

    @Test
    public void downloadsPausesResumesAndInstallsThroughTheFileProvider() throws Exception {
        openUpgradePage();
        BackgroundRoutes.downloadGate = new CountDownLatch(1);
        tap("mumu_sdk_upgrade_start");
        tap("mumu_sdk_upgrade_operate_pause");
        assertEquals("已暂停", text("mumu_sdk_upgrade_progress_tips"));
        BackgroundRoutes.downloadGate.countDown();
        assertTrue(shown("mumu_sdk_upgrade_operate_resume"));
        tap("mumu_sdk_upgrade_operate_resume");
        Await.until("the download done", () -> shown("mumu_sdk_upgrade_board_done"));
        // the download's notification, with its icons (the large one decoded from the same image)
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals(com.obbedex.services.R.drawable.mumu_sdk_floatbt, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mumusdk_upgrade/mumu_sdk_upgrade.apk");
        assertEquals(BackgroundRoutes.PACKAGE, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        forgetEarlierAppsFileRoots();
        tap("mumu_sdk_upgrade_done_install");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.yh.gzcq.mumusdk.upgrade.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aBadMd5ShowsItsMessage() throws Exception {
        BackgroundRoutes.updateMd5 = "00000000000000000000000000000000";
        openUpgradePage();
        tap("mumu_sdk_upgrade_start");
        Await.until("the check failed", () -> shown("mumu_sdk_upgrade_operate_retry"));
        assertEquals("下载失败：安装包校验失败", text("mumu_sdk_upgrade_progress_tips"));
    }

    @Test
    public void aNetworkErrorShowsItsMessageAndRetryDownloadsAgain() throws Exception {
        BackgroundRoutes.downloadBroken = true;
        openUpgradePage();
        tap("mumu_sdk_upgrade_start");
        Await.until("the network error", () -> shown("mumu_sdk_upgrade_operate_retry"));
        assertEquals("下载失败：网络错误", text("mumu_sdk_upgrade_progress_tips"));
        BackgroundRoutes.downloadBroken = false;
        tap("mumu_sdk_upgrade_operate_retry");
        Await.until("the download done", () -> shown("mumu_sdk_upgrade_board_done"));
    }

    /** FileProvider keeps each authority's roots for the process; the tests run one app after another in it */
    private static void forgetEarlierAppsFileRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private void tap(String id) {
        page.findViewById(ResourceHelper.getResId("id", id)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(String id) {
        return ((TextView) page.findViewById(ResourceHelper.getResId("id", id))).getText().toString();
    }

    private boolean shown(String id) {
        return page.findViewById(ResourceHelper.getResId("id", id)).getVisibility() == View.VISIBLE;
    }
}
