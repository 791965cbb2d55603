/*
 * Full-screen dialog that plays the bundled splash video over the paused game. Deposit copies the
 * raw resource to external storage if it is not there yet and sets the shared
 * MainActivity.videoState to 2 or 3. showSplash plays the copied file, and when playback completes
 * or fails it sets state 5 and resumes the runtime. The state is pushed to the game only when it
 * changes.
 */
package com.yh.gzcq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoDialog extends Dialog {

    public VideoDialog(Context context) {
        // Uses the Splash2 style from the app's resources.
        super(context, R.style.Splash2);
    }


    /**
     * Static and set in onCreate; MainActivity pauses and resumes playback through it.
     */
    public static VideoView mVideoView;

    // 将 raw 资源中的视频复制到指定目录（已存在则跳过）
    public static void Deposit(Activity activity, String videoPath, String videoName) {
        try {
            File videoFile = new File(videoPath + "/" + videoName);
            if (!videoFile.exists()) {
                // The raw resource name is the file name without its last extension, so
                // "splash.mp4" gives "splash".
                String resourceName = videoName.contains(".") ? videoName.substring(0, videoName.lastIndexOf('.')) : videoName;
                int rawResId = activity.getResources().getIdentifier(resourceName, "raw", activity.getPackageName());
                // getIdentifier returns 0 for an unknown name, which is turned into an IOException
                // so that the state becomes 3.
                if (rawResId == 0) {
                    throw new IOException("Raw resource not found: " + resourceName);
                }

                InputStream videoInputStream = activity.getResources().openRawResource(rawResId);

                File directory = new File(videoPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(videoPath + "/" + videoName);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = videoInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }

                fileOutputStream.flush();
                fileOutputStream.close();
                videoInputStream.close();
            }
            // State 2 is reported whether the file was just copied or already existed.
            if (!"2".equals(MainActivity.videoState)) {
                MainActivity.videoState = "2";
                MainActivity.nativeAndroid.callExternalInterface("Res_ShowCGVideo", MainActivity.videoState);
            }
            Log.e("Deposit", "DepositED");
        } catch (IOException e) {
            if (!"3".equals(MainActivity.videoState)) {
                MainActivity.videoState = "3";
                MainActivity.nativeAndroid.callExternalInterface("Res_ShowCGVideo", MainActivity.videoState);
            }
            e.printStackTrace();
        }
    }

    public void showSplash(Activity activity) {
        // Dialog.show runs onCreate on first show, which sets mVideoView, so show must come before
        // the view is used.
        show();

        String videoPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/video";
        Deposit(activity, videoPath, "splash.mp4");

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The multiply happens first in int arithmetic: a width of 1080 gives 1080*1920/800 =
        // 2592.
        int screenheight = (int) (screenWidth * 1920 / 800);
        mVideoView.getLayoutParams().width = screenWidth;
        mVideoView.getLayoutParams().height = screenheight;
        mVideoView.setVideoURI(Uri.parse(videoPath + "/splash.mp4"));


        // The game runtime stays paused while the video plays.
        MainActivity.nativeAndroid.pause();
        mVideoView.start();
        // On completion the dialog closes, state 5 is reported and the runtime resumes.
        mVideoView.setOnCompletionListener(mp -> {
            dismiss();
            Log.e("mVideoView ", "onCompletion");
            if (!"5".equals(MainActivity.videoState)) {
                MainActivity.videoState = "5";
                MainActivity.nativeAndroid.callExternalInterface("Res_ShowCGVideo", MainActivity.videoState);
            }
            MainActivity.nativeAndroid.resume();
        });

        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Log.e("mVideoView", "onError");
            dismiss();
            if (!"5".equals(MainActivity.videoState)) {
                MainActivity.videoState = "5";
                MainActivity.nativeAndroid.callExternalInterface("Res_ShowCGVideo", MainActivity.videoState);
            }
            MainActivity.nativeAndroid.resume();
            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            return true;
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_dialog);

        mVideoView = findViewById(R.id.myvideoview);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the user cannot close the video early; other keys are
        // handled normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
