/*
 * Tracks live SDK activities in one static list so the host handler learns when SDK pages appear
 * and disappear. addActivity reports true to onIsShowingSdkPage when the list holds exactly one
 * entry after an add, and removeActivity reports false once the list is empty.
 * finishActivityByName finishes and drops one entry without reporting anything. Adds and removes
 * must be paired per activity for the showing flag to stay accurate.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityCollector {

    /**
     * Public and mutable, so other code can read or change it directly; the showing flag is only
     * reported through the methods below.
     */
    public static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        Logger2.log("ActivityCollector", "addActivity: " + activity.getClass().getSimpleName());
        try {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
            Logger2.log("ActivityCollector", "addActivity: size = " + activities.size());

            // Size one means this was the first SDK page; a duplicate add that leaves the list at
            // size one also reports true again.
            if (activities.size() == 1 && MuMuApiImpl.getInstance().getHandler() != null) {
                MuMuApiImpl.getInstance().getHandler().onIsShowingSdkPage(true);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static void finishActivityByName(String name) {
        Logger2.log("ActivityCollector", "finishOneActivity: ");
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            // Matches on the fully qualified class name, not the simple name used in the logs;
            // only the first match is finished and removed, and the handler is not told even if
            // the list becomes empty.
            if (next.getClass().getName().equals(name)) {
                if (next.isFinishing()) {
                    Logger2.log("ActivityCollector", "finishOneActivity: isFinishing");
                } else {
                    next.finish();
                }
                Logger2.log("ActivityCollector", "finishOneActivity: remove");
                iterator.remove();
                break;
            }

        }

    }

    public static void removeActivity(Activity activity) {
        Logger2.log("ActivityCollector", "removeActivity: " + activity.getClass().getSimpleName());
        try {
            activities.remove(activity);
            Logger2.log("ActivityCollector", "removeActivity: size " + activities.size());

            // 没有 activity 页面了
            if (activities.isEmpty() && MuMuApiImpl.getInstance().getHandler() != null) {
                MuMuApiImpl.getInstance().getHandler().onIsShowingSdkPage(false);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
