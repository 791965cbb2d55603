package com.obbedex.services.external.hex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvevia.sdk.SdkFunction;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.privevia.mumu.MuPlugin;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers for the MuMu login screens: the game screen, the login the host asks for, the shown page. */
final class LoginScreens {
    /** what the SDK hands the host's login callback */
    final List<MuMuLoginInfo> results = new ArrayList<>();
    final MainActivity game;

    LoginScreens() {
        // a new process: no SDK init yet, the privacy page agreed to before
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        SdkPrefs.saveLastPrivacyDialogTime(Long.MAX_VALUE);
        MuPlugin.isInit = false;
        SdkFunction.releaseLoginLock();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("the SDK init", () -> MuPlugin.isInit);
        // a new install: no login kept from an earlier test in this JVM (addLogin removes one)
        UserSessionManager sessions = UserSessionManager.getInstance();
        for (com.obbedex.services.data.bean.LoginInfo info : sessions.getLoginList()) {
            sessions.addLogin(info);
        }
    }

    /** the host's MuMuApi.login, then the activity it starts */
    Activity login() {
        MuMuApi.getInstance().login(game, info -> results.add(info));
        // the init may also have opened the privacy page (launch_type 7): take the login page
        Intent[] login = new Intent[1];
        Await.until("the login page started", () -> {
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent != null && intent.getIntExtra("launch_type", -1) == 1) {
                login[0] = intent;
            }
            return login[0] != null;
        });
        return launch(login[0]);
    }

    /** launches the activity the given one started, as the system would */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        Await.until("an activity started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return launch(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the page (fragment) showing in the activity */
    static Fragment page(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(ResourceHelper.getResId("id", "mumu_sdk_fragment_container"));
        return fragment;
    }

    /** waits until the activity shows a page of the given class */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T await(Activity activity, Class<T> page) {
        Await.until(page.getSimpleName(), () -> {
            activity.getFragmentManager().executePendingTransactions();
            return page.isInstance(page(activity)) && page(activity).getView() != null;
        });
        return (T) page(activity);
    }

    static <T extends View> T view(View root, String id) {
        return LoggedInGame.view(root, id);
    }

    static <T extends View> T view(Fragment page, String id) {
        return view(page.getView(), id);
    }

    static void type(View root, String layoutId, String text) {
        TextView edit = view(view(root, layoutId), "mumu_sdk_input_edittext");
        edit.setText(text);
    }

    static void click(View view) {
        view.performClick();
        Await.until("the click", () -> true);
    }
}
