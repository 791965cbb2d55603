// Stand-in for the Egret native runtime's player interface (outside code, not in this tree).
// Only the callback type that MainActivity and MessageManager register is kept.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
