/*
 * Countdown card for the timed retention case. setRetentionData shows it only for the time type
 * with activity info, and starts a once-per-second countdown on a main-thread handler to the
 * activity's end time, given in epoch seconds. Each tick recomputes the remaining time from the
 * clock, writes days, hours, minutes and seconds, and schedules the next tick until the end is
 * reached. Pending ticks are cancelled on new data and on detach, so only one tick chain runs.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.RetentionInfo;

/**
 * 限时挽留
 */
public class PayRetentionTimeLayout extends RelativeLayout {

    /**
     * Bound to the main looper, so tick callbacks update views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    public PayRetentionTimeLayout(Context context) {
        super(context);
        initView();
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        try {
            cancelUpdate();
            inflateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 限时活动结束时间
     * @param endTime 秒
     */
    private void startCountdown(final long endTime) {
        // 系统时间，秒
        long curTime = System.currentTimeMillis() / 1000L;
        // The remaining time is recomputed from the clock on every tick rather than counted down,
        // so late ticks do not build up error. Once the end is reached, all fields show 0 and no
        // further tick is scheduled.
        if (curTime >= endTime) {
            setTimeTexts(0, 0, 0, 0);
            return;
        }

        // 剩余秒数
        long leftSeconds = endTime - curTime;

        // 天
        final long day = leftSeconds / (24L * 60 * 60);
        // 时
        final long hour = (leftSeconds % (24L * 60 * 60)) / (60 * 60);
        // 分
        final long minute = (leftSeconds % (60 * 60)) / 60;
        // 秒
        final long second = leftSeconds % 60;
        // For example, 90061 seconds left splits into 1 day, 1 hour, 1 minute and 1 second.
        setTimeTexts(day, hour, minute, second);

        scheduleUpdate(endTime);
    }

    /**
     * Values are written without padding, so 5 seconds shows as "5".
     */
    private void setTimeTexts(long day, long hour, long minute, long second) {
        if (dayView != null) {
            dayView.setText(String.valueOf(day));
        }
        if (hourView != null) {
            hourView.setText(String.valueOf(hour));
        }
        if (minuteView != null) {
            minuteView.setText(String.valueOf(minute));
        }
        if (secondView != null) {
            secondView.setText(String.valueOf(second));
        }
    }

    /**
     * 加载布局文件
     */
    private void inflateViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_layout_pay_retention_time"),
                this,
                true);
        if (root == null) {
            return;
        }

        dayView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_time_day"));
        hourView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_time_hour"));
        minuteView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_time_minute"));
        secondView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_time_second"));
    }

    private void scheduleUpdate(final long endTime) {
        // Each tick posts the next one after one second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown(endTime);
            }
        }, 1000L);
    }

    private void cancelUpdate() {
        try {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRetentionData(RetentionInfo retentionInfo) {
        try {
            // Cancels before starting, so a repeated call does not add a second tick chain.
            cancelUpdate();
            if (retentionInfo == null
                    || retentionInfo.retentionType != RetentionInfo.RETENTION_TYPE_TIME
                    || retentionInfo.activityInfo == null) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                startCountdown(retentionInfo.activityInfo.endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the ticks once the view leaves the window.
        cancelUpdate();
    }
}
