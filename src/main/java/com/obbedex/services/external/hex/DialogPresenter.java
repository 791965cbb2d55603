/*
 * Launches MultiLaunchActivity with an integer "type" extra plus payload extras, then turns that
 * intent back into the matching fragment inside the activity. Each static open method fixes one
 * type: 0 web page, 1 verification page with a cancelable flag, 2 popup with data and an id, 3
 * upgrade screen from a StatusResponse, 4 warning dialog, 5 web view started for a result.
 * handleIntent is the receiving side of the same contract, so a new type needs both a launcher and
 * a case there. Any intent it cannot build a fragment for finishes the activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

public class DialogPresenter extends BaseActivityApi {

    public DialogPresenter(Activity context){
        super(context);
    }

    /**
     * 统一加载url。
     * @param context
     *     上下文信息
     * @param url
     *     加载的url，
     */
    public static void openUrlForResult(Activity context, String url, int requestCode) {
        // Takes an Activity because the result returns to that activity's onActivityResult under
        // requestCode. A null or empty url launches nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 5);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 统一打开数据框提示用户升级。
     * @param context
     *     上下文信息
     * @param data
     *     加载的数据，
     */
    public static void openData(Context context, StatusResponse data) {
        // handleIntent reads this back with getSerializableExtra and finishes unless the value is
        // a StatusResponse, so null data shows nothing.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 3);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * 统一加载url。
     * @param context
     *     上下文信息
     * @param url
     *     加载的url，
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 统一加载数据框弹框。
     * @param context
     *     上下文信息
     * @param data
     *     加载的数据，
     */
    public static void openDataWithId(Context context, String data, String declarationNumber) {
        // The id may be null; only empty data stops the launch.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 2);
        intent.putExtra("data", data);
        intent.putExtra("id", declarationNumber);
        context.startActivity(intent);
    }

    /**
     * 统一加载可取消的url。
     * @param context
     *     上下文信息
     * @param url
     *     加载的url，
     */
    public static void openUrlCancelable(Context context, String url, boolean cancelable) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 1);
        intent.putExtra("url", url);
        intent.putExtra("cancelable", cancelable);
        context.startActivity(intent);
    }

    /**
     * 统一打开数据框弹出提示信息。
     * @param context
     *     上下文信息
     * @param data
     *     提示信息
     */
    public static void openConfirmDialog(Context context, String data, boolean cancelable) {
        // Stores the negation of cancelable, and handleIntent negates it again, so WarningFragment
        // receives the caller's value. For example, true is stored as false and read back as true.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 4);
        intent.putExtra("data", data);
        intent.putExtra("cancelable", !cancelable);
        context.startActivity(intent);
    }

    @Override
    public void handleIntent(Intent intent, Activity activity) {
        // A missing type defaults to 0, the plain web page.
        int type = intent.getIntExtra("type", 0);
        String url = intent.getStringExtra("url");
        Fragment fragment = null;
        switch (type) {
            case 4:
                // If the extra is absent, its default of true becomes false after negation.
                fragment = WarningFragment.newInstance(intent.getStringExtra("data"),!intent.getBooleanExtra("cancelable", true));
                break;
            case 0:
                if (url == null || TextUtils.isEmpty(url)) {
                    break;
                }
                fragment = WebPageFragment.newInstance(url);
                break;
            case 1:
                if (url == null || TextUtils.isEmpty(url)) {
                    break;
                }
                fragment = VerifyWebFragment.newInstance(url,intent.getBooleanExtra("cancelable", true));
                break;
            case 2:
                String data = intent.getStringExtra("data");
                String id = intent.getStringExtra("id");
                if (data == null || TextUtils.isEmpty(data)) {
                    break;
                }
                fragment = PopupFragment.newInstance(data, id);
                break;
            case 3:
                Serializable extra = intent.getSerializableExtra("data");
                if (!(extra instanceof StatusResponse)) {
                    break;
                }
                fragment = UpgradeFragment.newInstance((StatusResponse)extra);
                break;
            case 5:
                if (url == null || TextUtils.isEmpty(url)) {
                    break;
                }
                fragment = WebViewFragment.newInstance(url);
        }
        // An unknown type, or a type whose required payload is empty or of the wrong class, leaves
        // fragment null and closes the activity at once.
        if (fragment != null) {
            replaceFragment(fragment, activity);
        } else {
            finishActivityNow(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        // Assigned after super.onCreate so it overrides whatever value the base setup leaves in
        // this inherited field.
        entryAnimated = true;
    }
}
