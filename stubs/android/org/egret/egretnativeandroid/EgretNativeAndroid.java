// Stand-in for the Egret native runtime (org.egret.egretnativeandroid), which runs the HTML5 game.
// It runs no game: it keeps the config and the game URL, records the JS interfaces the app registers,
// lets the start and the tests call them as the game would (callFromGame), and records what the app
// sends back to the game (sent).
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    public final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    /** what the app called back, as "name:message" */
    public final List<String> sent = new ArrayList<>();
    public String gameUrl;
    public boolean paused;
    private final FrameLayout root;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        return url != null && !url.isEmpty();
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        synchronized (sent) {
            sent.add(name + ":" + message);
        }
    }

    /** the game calls one of the app's interfaces */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            throw new IllegalArgumentException("no interface " + name);
        }
        callback.callback(message);
    }
}
