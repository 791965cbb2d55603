/*
 * Logs elapsed-time checkpoints through one process-wide instance, created on first use under a
 * class lock. start resets both time marks, and each logLap logs the total since start and the
 * time since the previous lap, labelled from the previous label to the new one.
 */
package com.obbedex.services.external.hex;

import android.os.SystemClock;

public class TimeKeeper {
    private static TimeKeeper instance = null;
    private long startTime = 0;
    private long lastTime = 0;
    private String lastLabel = null;

    public static TimeKeeper getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TimeKeeper.class) {
            if (instance != null) {
                return instance;
            }
            instance = new TimeKeeper();
            return instance;
        }
    }

    /**
     * For example, with start at 1000 and a lap at 1250, it logs total:250ms and
     * start->load:250ms, then moves both marks to this lap.
     */
    public void logLap(String label, String msg) {
        long tt = SystemClock.elapsedRealtime();
        Logger2.info("timekeeping", "total:" + (tt - startTime) + "ms", lastLabel + "->" + label + ":" + (tt - lastTime) + "ms", msg);
        lastTime = tt;
        lastLabel = label;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        lastTime = startTime;
        lastLabel = "start";
        Logger2.info("timekeeping", "start");
    }
}
