/*
 * Passes the WebView's multi-file chooser callback to the code that must later complete it.
 */
package com.calvevia.sdk.forum;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChooserListener {
    //用于拿到文件选择的ValueCallback
    void setUploadCallback(ValueCallback<Uri[]> uploadCallback);
}
