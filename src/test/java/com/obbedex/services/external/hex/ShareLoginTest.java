package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.LoginScreens.click;
import static com.obbedex.services.external.hex.LoginScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.store.login.LoginProvider;
import com.yh.gzcq.Await;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MuMuServer;
import standin.RegisterRoutes;
import standin.StandInServer;

/** Job 5: the accounts another MuMu app shares; a tap logs in by login/by_pa_token, remove asks and removes. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {
    private StandInServer server;
    private MuMuServer.Account account;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        installStore();
        account = server.mumu.newAccount();
    }

    /** the MuMu store app, installed with its login provider */
    static void installStore() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = LoginProvider.AUTHORITY;
        provider.packageName = "com.obbedex.store";
        provider.name = LoginProvider.class.getName();
        PackageInfo store = new PackageInfo();
        store.packageName = provider.packageName;
        store.providers = new ProviderInfo[]{provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Robolectric.setupContentProvider(LoginProvider.class, LoginProvider.AUTHORITY);
    }

    @After
    public void clear() {
        LoginProvider.rows.clear();
    }

    /** an account another MuMu app shares; this app has used the shared login before */
    private void share(String paToken) throws Exception {
        SdkPrefs.enableShareLogin();
        LoginProvider.share(Integer.parseInt(account.uid), "139****0005", new DesCipher().encrypt(paToken));
    }

    /** the first row of the shared-account page, as the list shows it */
    private static View firstRow(ShareLoginFragment page) {
        ListView list = view(page, "mumu_sdk_share_login_list");
        Await.until("the shared accounts", () -> list.getAdapter().getCount() > 0);
        return list.getAdapter().getView(0, null, list);
    }

    private static void confirmTip() {
        PrivacyTipDialog tip = (PrivacyTipDialog) ShadowDialog.getLatestDialog();
        click(tip.findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_1")));
    }

    @Test
    public void tapLogsInWithTheSharedToken() throws Exception {
        LoginScreens screens = new LoginScreens();
        String paToken = RegisterRoutes.issuePaToken(account);
        share(paToken);
        Activity launch = screens.login();
        View row = firstRow(LoginScreens.await(launch, ShareLoginFragment.class));
        assertEquals("139****0005", ((TextView) view(row, "mumu_sdk_share_login_first")).getText().toString());
        assertEquals("ID: " + account.uid, ((TextView) view(row, "mumu_sdk_share_login_second")).getText().toString());

        click(row);
        Await.until("the login result", () -> !screens.results.isEmpty());
        assertEquals(0, screens.results.get(0).getCode());
        assertEquals(101, screens.results.get(0).getSource());
        List<String> calls = server.requestsTo("/mumuapi/api/v1/login/by_pa_token");
        assertTrue(calls.get(calls.size() - 1).contains("pa_token=" + paToken));
    }

    @Test
    public void theFirstLoginUsesTheSharedAccountWithoutAScreen() throws Exception {
        LoginScreens screens = new LoginScreens();
        LoginProvider.share(Integer.parseInt(account.uid), "", new DesCipher().encrypt(RegisterRoutes.issuePaToken(account)));
        com.obbedex.services.external.MuMuApi.getInstance().login(screens.game, info -> screens.results.add(info));
        Await.until("the login result", () -> !screens.results.isEmpty());
        assertEquals(0, screens.results.get(0).getCode());
        assertEquals(102, screens.results.get(0).getSource());
        assertTrue(org.robolectric.Shadows.shadowOf(screens.game).getNextStartedActivity() == null);
    }

    @Test
    public void removeAsksThenRemovesAndTheSmsLoginShows() throws Exception {
        LoginScreens screens = new LoginScreens();
        share(RegisterRoutes.issuePaToken(account));
        Activity launch = screens.login();
        View row = firstRow(LoginScreens.await(launch, ShareLoginFragment.class));

        click(view(row, "mumu_sdk_share_login_remove"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyTipDialog);
        assertEquals(1, LoginProvider.rows.size());
        confirmTip();
        Await.until("the row removed", LoginProvider.rows::isEmpty);
        LoginScreens.await(launch, SmsLoginFragment.class);
    }

    @Test
    public void refusedTokenShowsTheFailureAndDropsTheAccount() throws Exception {
        LoginScreens screens = new LoginScreens();
        share("pa-unknown");
        Activity launch = screens.login();
        click(firstRow(LoginScreens.await(launch, ShareLoginFragment.class)));

        Await.until("the failure tip", () -> ShadowDialog.getLatestDialog() instanceof PrivacyTipDialog);
        confirmTip();
        Await.until("the account dropped", LoginProvider.rows::isEmpty);
        LoginScreens.await(launch, LoginFragment2.class);
    }
}
