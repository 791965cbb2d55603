/*
 * A horizontal title bar that inflates one layout and keeps references to its child views. The
 * layout holds four alternative title areas: back with title, logo with title, icon with title,
 * and a second back-with-title variant. Each show method first calls hideAllTitles and then makes
 * one area visible and sets its text. Separate setters drive the sub-title, the close button, the
 * unread icon and the back buttons, independently of which title area is shown. initMenuIcons
 * wires the message and menu icons to open fragments on the page found for the hosting activity.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BaseActivityApi;
import com.obbedex.services.external.hex.MessageCenterFragment;
import com.obbedex.services.external.hex.NavigatorManager;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.UserCenterMenuFragment;

/**
 * 标题栏
 */
public class TitleBarView extends LinearLayout {

    /**
     * Child views are cached once by initViews. A field is null if the inflated layout lacks that
     * id, which is why setters such as setBackNewTitleRes and hideBackButtons check for null
     * before use.
     */
    private View backAndTitleLayout;
    private View backButton;
    private TextView titleAfterBack;
    private View logoAndTitleLayout;
    private TextView titleAfterLogo;
    private View iconAndTitleLayout;
    private ImageView titleIcon;
    private TextView titleAfterIcon;
    private View backAndTitleNewLayout;
    private View backButtonNew;
    private TextView titleAfterBackNew;
    /**
     * msgIcon and menuIcon get their bitmaps and click handling only in initMenuIcons.
     * unreadMsgIcon is shown or hidden by setUnreadMsgVisible.
     */
    private ImageView msgIcon, unreadMsgIcon, menuIcon;
    private TextView subTitle;
    private View closeButton;

    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated without attaching and then added explicitly, so its root becomes
        // a child of this bar and the lookups below find views inside it.
        View view = LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_title_bar_view"), this, false);
        addView(view);

        backAndTitleLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_and_title"));
        backButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_btn"));
        titleAfterBack = (TextView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_back"));
        logoAndTitleLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_logo_and_title"));
        titleAfterLogo = (TextView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_logo"));
        iconAndTitleLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_icon_and_title"));
        titleIcon = (ImageView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_icon"));
        titleAfterIcon = (TextView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_icon"));
        backAndTitleNewLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_and_title_new"));
        backButtonNew = findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_btn_new"));
        titleAfterBackNew = (TextView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_back_new"));
        msgIcon = (ImageView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_msg_icon"));
        unreadMsgIcon = (ImageView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_unread_msg"));
        menuIcon = (ImageView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_menu_icon"));
        subTitle = (TextView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_sub_title"));
        closeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
    }

    /**
     * Hides just the four title areas; the sub-title, close button and icons keep their current
     * visibility. Every show method calls this first, so one title area is visible afterwards.
     */
    public void hideAllTitles() {
        backAndTitleLayout.setVisibility(GONE);
        logoAndTitleLayout.setVisibility(GONE);
        iconAndTitleLayout.setVisibility(GONE);
        backAndTitleNewLayout.setVisibility(GONE);
    }

    /**
     * Changes only the text of the second back-title variant without making it visible. It does
     * nothing when that view is absent.
     */
    public void setBackNewTitleRes(int titleRes){
        if(titleAfterBackNew != null){
            titleAfterBackNew.setText(titleRes);
        }
    }

    public void showIconTitle(int iconRes, String title) {
        hideAllTitles();
        iconAndTitleLayout.setVisibility(VISIBLE);
        titleIcon.setImageResource(iconRes);
        titleAfterIcon.setText(title);
    }

    /**
     * The same listener goes to both back buttons, so it fires whichever back-title variant is
     * showing.
     */
    public void setBackClickListener(OnClickListener listener) {
        if(backButton != null){
            backButton.setOnClickListener(listener);
        }
        if(backButtonNew != null){
            backButtonNew.setOnClickListener(listener);
        }
    }

    /**
     * Unlike setBackClickListener, this sets the listener only on the first back button; the
     * second variant keeps whatever listener it had.
     */
    public void showBackTitle(OnClickListener listener, String title) {
        hideAllTitles();
        backAndTitleLayout.setVisibility(VISIBLE);
        backButton.setOnClickListener(listener);
        titleAfterBack.setText(title);
    }

    public void showLogoTitle(String title) {
        hideAllTitles();
        logoAndTitleLayout.setVisibility(VISIBLE);
        titleAfterLogo.setText(title);
    }

    /**
     * Shows the sub-title and replaces its text and click listener on every call. When
     * needUnderline is true, text must not be null because its length gives the end of the
     * underline span, which covers the whole string. For example, "Help" is underlined from index
     * 0 to 4.
     */
    public void setSubTitle(String text, boolean needUnderline, OnClickListener listener) {
        subTitle.setVisibility(View.VISIBLE);
        if (needUnderline) {
            SpannableString string = new SpannableString(text);
            string.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            subTitle.setText(string);
        } else {
            subTitle.setText(text);
        }
        // Passing null here removes any earlier click handler from the sub-title.
        subTitle.setOnClickListener(listener);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden icon takes no space in the bar.
     */
    public void setUnreadMsgVisible(boolean visible) {
        unreadMsgIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides only the buttons; the titles next to them stay in place and their listeners remain
     * attached.
     */
    public void hideBackButtons() {
        if(backButton != null){
            backButton.setVisibility(View.GONE);
        }
        if(backButtonNew != null){
            backButtonNew.setVisibility(View.GONE);
        }
    }

    public void setCloseClickListener(OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    /**
     * Counterpart of showBackTitle for the second variant, with the listener set only on
     * backButtonNew.
     */
    public void showBackTitleNew(OnClickListener listener, String title) {
        hideAllTitles();
        backAndTitleNewLayout.setVisibility(VISIBLE);
        backButtonNew.setOnClickListener(listener);
        titleAfterBackNew.setText(title);
    }

    public void hideCloseButton(){
        closeButton.setVisibility(View.GONE);
    }

    /**
     * 初始化右上角的消息和菜单两个图标，设置点击打开的事件，并设置图标的资源文件
     */
    public void initMenuIcons() {
        // One listener serves both icons and tells them apart by comparing the clicked view's id
        // with each icon's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                BaseActivityApi exposeActivityApi = null;
                // Only an Activity context can be mapped to a page. For any other context, or when
                // NavigatorManager finds no page, the click does nothing.
                if(context instanceof Activity) {
                    Activity activity = (Activity)context;
                    exposeActivityApi = NavigatorManager.getInstance().findPageByActivity(activity);
                }
                if(exposeActivityApi != null) {
                    int viewId = v.getId();
                    if (viewId == msgIcon.getId()) {
                        BaseFragment fragment = MessageCenterFragment.newInstance();
                        exposeActivityApi.pushFragmentOptionalStack(fragment, true, (Activity) context);
                    } else if (viewId == menuIcon.getId()) {
                        // 跟踪事件
                        AnalyticsEvents.trackEvent("menu_clicked");
                        // 打开用户中心菜单
                        BaseFragment fragment = UserCenterMenuFragment.newInstance();
                        exposeActivityApi.pushFragmentOptionalStack(fragment, true, (Activity) context);
                    }
                }
            }
        };

        Resources resources = getResources();

        // With inScaled false, each drawable is decoded at its stored pixel size with no density
        // scaling, and ARGB_8888 asks for 32-bit color. The same options are reused for both
        // icons.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        int resId = ResourceHelper.getResId("drawable", "mumu_sdk_msg");
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        msgIcon.setImageBitmap(bitmap);
        // Both icons become visible only here, so until this method runs they have whatever
        // visibility the layout gives them.
        msgIcon.setVisibility(View.VISIBLE);
        msgIcon.setOnClickListener(onClickListener);

        resId = ResourceHelper.getResId("drawable", "mumu_sdk_menu");
        bitmap = BitmapFactory.decodeResource(resources, resId, options);
        menuIcon.setImageBitmap(bitmap);
        menuIcon.setVisibility(View.VISIBLE);
        menuIcon.setOnClickListener(onClickListener);
    }

    /**
     * The size is taken in raw pixels, not sp, so callers must convert scaled sizes themselves. It
     * affects only the first back-title text.
     */
    public void setBackTextSize(final float px) {
        titleAfterBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, unlike hideCloseButton,
     * which always uses GONE.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }
}
