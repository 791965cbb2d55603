/*
 * Launch gate that asks for consent to the configured agreements before a subclass's main screen
 * opens. onCreate drops duplicate launches. When AgreementSettings is not ready it goes straight
 * to jumpMain; otherwise it runs CheckEnterGame, which builds the ordered title list and then
 * calls jumpMain if consent is stored, or shows the consent dialog. Agreeing stores a flag and
 * calls jumpMain. Refusing opens a decline dialog, whose agree button reopens the consent dialog
 * and whose other button finishes the activity. Link positions in both texts are fixed character
 * offsets chosen by the length of the title summary.
 */
package com.calvevia.xieyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.calvevia.sdk.net.Utils;
import com.calvevia.xieyi.agreement.AgreementSettings;
import com.calvevia.xieyi.agreement.UserAgreementSpan;
import com.calvevia.xieyi.agreement.PrivacyPolicySpan;
import com.calvevia.xieyi.agreement.ChildrenPolicySpan;
import com.calvevia.xieyi.agreement.ChannelListSpan;
import com.calvevia.xieyi.agreement.UserAgreementDeclineSpan;
import com.calvevia.xieyi.agreement.PrivacyPolicyDeclineSpan;
import com.calvevia.xieyi.agreement.ChildrenPolicyDeclineSpan;
import com.calvevia.xieyi.agreement.ChannelListDeclineSpan;

import java.util.TreeMap;

public abstract class FirstActivityBase extends Activity {
    /**
     * Copies of the agreement URLs taken in CheckEnterGame and handed to the link spans; an empty
     * string means that agreement is not listed.
     */
    private String privacy_url = "";
    private String user_url = "";
    private String children_url = "";
    private String channel_url = "";
    private AlertDialog dialog;
    /**
     * Number of configured agreements, 1 to 4 once the summary is built. It decides how many title
     * slots get link spans.
     */
    private int url_type;

    /**
     * Subclass hook that opens the real main screen. It is called when consent is not needed, is
     * already stored, or has just been given.
     */
    public abstract void jumpMain();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this instance is not the root of its task it closes at once, so the gate runs only
        // when it starts a fresh task.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // When the settings are not ready, no agreement text is shown at all and the main screen
        // opens directly.
        if (AgreementSettings.getInstance().isReady(this)) {
            CheckEnterGame();
        } else {
            jumpMain();
        }
    }

    public Boolean checkHasAgreeEnter() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                Utils.md5("conf"), Context.MODE_PRIVATE);
        // The default equals the hashed "0", so a missing entry reads as not agreed. Agreeing
        // stores the hashed "1", and cancelPrivacy writes the hashed "0" back.
        return !sharedPreferences.getString(Utils.md5("ProtectionAgreement"), Utils.md5("0")).equals(Utils.md5("0"));
    }

    public void CheckEnterGame() {
        // 收集要展示的协议文字
        privacy_url = AgreementSettings.getInstance().privacy_url;
        user_url = AgreementSettings.getInstance().user_url;
        children_url = AgreementSettings.getInstance().children_url;
        channel_url = AgreementSettings.getInstance().channel_url;

        // Both are rebuilt on every call. The TreeMap keeps keys 1 to 4 in order, so titles are
        // always listed as user, privacy, children, then third-party, whatever the configuration.
        AgreementSettings.getInstance().titles = new TreeMap<>();
        // Records which agreements are present. For example, user plus third-party gives "1.4.",
        // which the dialogs later split on dots into ["1", "4"] for the spans.
        AgreementSettings.getInstance().numbering = new StringBuilder();
        if (!TextUtils.isEmpty(AgreementSettings.getInstance().user_url)) {
            AgreementSettings.getInstance().titles.put(1, "《用户注册协议》");
            AgreementSettings.getInstance().numbering.append("1.");
        }
        if (!TextUtils.isEmpty(AgreementSettings.getInstance().privacy_url)) {
            AgreementSettings.getInstance().titles.put(2, "《用户隐私协议》");
            AgreementSettings.getInstance().numbering.append("2.");
        }
        if (!TextUtils.isEmpty(AgreementSettings.getInstance().children_url)) {
            AgreementSettings.getInstance().titles.put(3, "《儿童隐私保护指引》");
            AgreementSettings.getInstance().numbering.append("3.");
        }
        if (!TextUtils.isEmpty(AgreementSettings.getInstance().channel_url)) {
            AgreementSettings.getInstance().titles.put(4, "《第三方信息共享清单》");
            AgreementSettings.getInstance().numbering.append("4.");
        }
        StringBuilder sb = new StringBuilder();
        // Each title is followed by 、. The four titles are 8, 8, 10 and 11 characters long.
        for (int i : AgreementSettings.getInstance().titles.keySet()) {
            sb.append(AgreementSettings.getInstance().titles.get(i)).append("、");
        }
        // Dropping the last separator gives lengths such as 8 for user alone, 17 for user plus
        // privacy, or 40 for all four. With no URL configured the builder is empty and
        // substring(0, -1) throws, so at least one URL must be set when this runs.
        AgreementSettings.getInstance().titleSummary = sb.substring(0, sb.length() - 1);
        url_type = AgreementSettings.getInstance().titles.size();

        if (checkHasAgreeEnter()) {
            jumpMain();
        } else {
            showDialogTipUserProtectionAgreement();
        }

    }

    private void showDialogTipUserProtectionAgreement() {
        final int url_type = this.url_type;
        final String user_url = this.user_url;
        final String privacy_url = this.privacy_url;
        final String children_url = this.children_url;
        final String channel_url = this.channel_url;

        String temp = AgreementSettings.getInstance().getText(this, 1);
        AgreementSettings settings = AgreementSettings.getInstance();
        // These offsets are static fields, rewritten on each show. They assume the title summary
        // starts at character 95 of the consent text.
        AgreementSettings.userStart = 95;
        // 按标题摘要的长度确定各协议可点击文字的位置
        int summaryLength = settings.titleSummary.length();
        // Each slot ends at its start plus its title length, and the next slot starts one later to
        // skip the 、. For example, length 19 is an 8-character title then a 10-character one,
        // giving 95 to 103 and 104 to 114. Length 22 is children plus third-party, giving 95 to
        // 105 and 106 to 117.
        if (summaryLength == 8) {
            AgreementSettings.userEnd = 103;
        } else if (summaryLength == 10) {
            AgreementSettings.userEnd = 105;
        } else if (summaryLength == 11) {
            AgreementSettings.userEnd = 106;
        } else if (summaryLength == 17) {
            AgreementSettings.userEnd = 103;
            AgreementSettings.privacyStart = 104;
            AgreementSettings.privacyEnd = 112;
        } else if (summaryLength == 19) {
            AgreementSettings.userEnd = 103;
            AgreementSettings.privacyStart = 104;
            AgreementSettings.privacyEnd = 114;
        } else if (summaryLength == 20) {
            AgreementSettings.userEnd = 103;
            AgreementSettings.privacyStart = 104;
            AgreementSettings.privacyEnd = 115;
        } else if (summaryLength == 22) {
            AgreementSettings.userEnd = 105;
            AgreementSettings.privacyStart = 106;
            AgreementSettings.privacyEnd = 117;
        } else if (summaryLength == 29) {
            AgreementSettings.userEnd = 103;
            AgreementSettings.privacyStart = 104;
            AgreementSettings.privacyEnd = 112;
            AgreementSettings.childrenStart = 113;
            AgreementSettings.childrenEnd = 124;
        } else if (summaryLength == 31) {
            AgreementSettings.userEnd = 103;
            AgreementSettings.privacyStart = 104;
            AgreementSettings.privacyEnd = 114;
            AgreementSettings.childrenStart = 115;
            AgreementSettings.childrenEnd = 126;
        } else {
            AgreementSettings.userEnd = 103;
            AgreementSettings.privacyStart = 104;
            AgreementSettings.privacyEnd = 112;
            AgreementSettings.childrenStart = 113;
            AgreementSettings.childrenEnd = 123;
        }
        String numbering = AgreementSettings.getInstance().numbering.toString();
        SpannableString span = new SpannableString(temp);
        // Black covers the whole text first, and green is then laid over each link range.
        span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first slot always gets UserAgreementSpan with all four URLs, whichever agreement is
        // listed first.
        span.setSpan(new UserAgreementSpan(this, user_url, privacy_url, children_url, channel_url),
                AgreementSettings.userStart, AgreementSettings.userEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.GREEN),
                AgreementSettings.userStart, AgreementSettings.userEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second slot exists only with two or more agreements. num holds the numbers of the
        // present agreements; for example, "1.2.3." splits into ["1", "2", "3"].
        if (url_type > 1) {
            String[] num = numbering.split("\\.");
            span.setSpan(new PrivacyPolicySpan(this, num, privacy_url, children_url, channel_url),
                    AgreementSettings.privacyStart, AgreementSettings.privacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GREEN),
                    AgreementSettings.privacyStart, AgreementSettings.privacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (url_type > 2) {
            String[] num = numbering.split("\\.");
            span.setSpan(new ChildrenPolicySpan(this, num, children_url, channel_url),
                    AgreementSettings.childrenStart, AgreementSettings.childrenEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GREEN),
                    AgreementSettings.childrenStart, AgreementSettings.childrenEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The fourth link exists only when all four agreements are configured. It uses fixed
        // offsets 124 to 135: the 11-character third-party title after the separator at 123.
        if (url_type == 4) {
            span.setSpan(new ChannelListSpan(this, channel_url), 124, 135,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GREEN), 124, 135,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A new dialog is built on every show, including each return from the decline dialog.
        AgreementDialog dialog = new AgreementDialog(this, span);

        AgreementListener listener = new AgreementListener() {
            @Override
            public void onChoice(boolean isAgree) {
                if (isAgree) {
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            Utils.md5("conf"), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // apply writes asynchronously. The stored value makes checkHasAgreeEnter
                    // return true on later launches, so the dialog is skipped.
                    editor.putString(Utils.md5("ProtectionAgreement"), Utils.md5("1"));
                    editor.apply();
                    jumpMain();
                } else {
                    // The consent dialog dismisses itself right after this callback, leaving only
                    // the decline dialog on screen.
                    showDontAgreeDialog();
                }
            }
        };

        dialog.listener = listener;
        dialog.show();
    }

    private void showDontAgreeDialog() {
        final int url_type = this.url_type;
        final String user_url = this.user_url;
        final String privacy_url = this.privacy_url;
        final String children_url = this.children_url;
        final String channel_url = this.channel_url;

        // The decline text comes from getText(this, 0) and uses the same slot layout as the
        // consent text. Its title summary starts at character 5, so every offset is 90 lower; for
        // example, user alone, at 8 characters, covers 5 to 13.
        String temp = AgreementSettings.getInstance().getText(this, 0);
        AgreementSettings settings = AgreementSettings.getInstance();
        AgreementSettings.declineUserStart = 5;
        // 按标题摘要的长度确定各协议可点击文字的位置
        int summaryLength = settings.titleSummary.length();
        if (summaryLength == 8) {
            AgreementSettings.declineUserEnd = 13;
        } else if (summaryLength == 10) {
            AgreementSettings.declineUserEnd = 15;
        } else if (summaryLength == 11) {
            AgreementSettings.declineUserEnd = 16;
        } else if (summaryLength == 17) {
            AgreementSettings.declineUserEnd = 13;
            AgreementSettings.declinePrivacyStart = 14;
            AgreementSettings.declinePrivacyEnd = 22;
        } else if (summaryLength == 19) {
            AgreementSettings.declineUserEnd = 13;
            AgreementSettings.declinePrivacyStart = 14;
            AgreementSettings.declinePrivacyEnd = 24;
        } else if (summaryLength == 20) {
            AgreementSettings.declineUserEnd = 13;
            AgreementSettings.declinePrivacyStart = 14;
            AgreementSettings.declinePrivacyEnd = 25;
        } else if (summaryLength == 22) {
            AgreementSettings.declineUserEnd = 15;
            AgreementSettings.declinePrivacyStart = 16;
            AgreementSettings.declinePrivacyEnd = 27;
        } else if (summaryLength == 29) {
            AgreementSettings.declineUserEnd = 13;
            AgreementSettings.declinePrivacyStart = 14;
            AgreementSettings.declinePrivacyEnd = 22;
            AgreementSettings.declineChildrenStart = 23;
            AgreementSettings.declineChildrenEnd = 34;
        } else if (summaryLength == 31) {
            AgreementSettings.declineUserEnd = 13;
            AgreementSettings.declinePrivacyStart = 14;
            AgreementSettings.declinePrivacyEnd = 24;
            AgreementSettings.declineChildrenStart = 25;
            AgreementSettings.declineChildrenEnd = 36;
        } else {
            AgreementSettings.declineUserEnd = 13;
            AgreementSettings.declinePrivacyStart = 14;
            AgreementSettings.declinePrivacyEnd = 22;
            AgreementSettings.declineChildrenStart = 23;
            AgreementSettings.declineChildrenEnd = 33;
        }
        String numbering = AgreementSettings.getInstance().numbering.toString();
        SpannableString span = new SpannableString(temp);
        span.setSpan(new UserAgreementDeclineSpan(this, user_url, privacy_url, children_url, channel_url),
                AgreementSettings.declineUserStart, AgreementSettings.declineUserEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.GREEN),
                AgreementSettings.declineUserStart, AgreementSettings.declineUserEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (url_type > 1) {
            String[] num = numbering.split("\\.");
            PrivacyPolicyDeclineSpan privacyPolicySpan = new PrivacyPolicyDeclineSpan(this, num, privacy_url, children_url, channel_url);
            span.setSpan(privacyPolicySpan,
                    AgreementSettings.declinePrivacyStart, AgreementSettings.declinePrivacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GREEN),
                    AgreementSettings.declinePrivacyStart, AgreementSettings.declinePrivacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (url_type > 2) {
            String[] num = numbering.split("\\.");
            span.setSpan(new ChildrenPolicyDeclineSpan(this, num, children_url, channel_url),
                    AgreementSettings.declineChildrenStart, AgreementSettings.declineChildrenEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GREEN),
                    AgreementSettings.declineChildrenStart, AgreementSettings.declineChildrenEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (url_type == 4) {
            // With all four agreements configured, the third-party link sits at 34 to 45, which is
            // the consent offsets 124 to 135 minus 90.
            span.setSpan(new ChannelListDeclineSpan(this, channel_url), 34, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GREEN), 34, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The last 10 characters are greyed, so the decline text must be at least 10 characters
        // long.
        span.setSpan(new ForegroundColorSpan(Color.GRAY), temp.length() - 10, temp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AgreementDialog dialog = new AgreementDialog(this, span);
        dialog.listener = new AgreementListener() {
            @Override
            public void onChoice(boolean isAgree) {
                if (isAgree) {
                    // Agreeing here reopens the consent dialog rather than recording consent; only
                    // the consent dialog stores the flag.
                    showDialogTipUserProtectionAgreement();
                } else {
                    // Refusing closes the activity without calling jumpMain, so the main screen
                    // never opens.
                    finish();
                }
            }
        };

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates to the framework; no request code is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resets the stored choice to the not-agreed value, so CheckEnterGame shows the consent dialog
     * again on a later launch. It is static, so any activity can call it.
     */
    public static void cancelPrivacy(Activity thisActivity) {
        SharedPreferences sharedPreferences = thisActivity.getSharedPreferences(Utils.md5("conf"), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Utils.md5("ProtectionAgreement"), Utils.md5("0"));
        editor.apply();
    }

}
