/*
 * Keeps a process-wide list of BaseActivityApi pages and looks pages up by the hash code of an
 * Android Activity; the list is created on the first addPage. findPageByActivity returns the first
 * page whose stored hash matches. findWindowByActivity returns the first matching page that is
 * also a LaunchManager. Both return null when nothing has been added yet or no page matches.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class NavigatorManager {

    private List<BaseActivityApi> pages = null;

    /**
     * The holder class delays creation until getInstance first runs, and class initialization
     * creates exactly one instance.
     */
    private static final class SingletonHolder {
        private static final NavigatorManager s_wm = new NavigatorManager();
    }

    public static NavigatorManager getInstance() {
        return SingletonHolder.s_wm;
    }

    public BaseActivityApi findPageByActivity(Activity pActivity) {

        if (pages == null) {
            return null;
        }

        // Matches on hashCode values, not object identity. pActivity must be non-null once the
        // list exists.
        int hash = pActivity.hashCode();

        for (BaseActivityApi base : pages) {
            if (base.getBaseActivityHashCode() == hash) {
                return base;
            }
        }

        return null;

    }

    public void addPage(BaseActivityApi pPage) {

        if (pages == null) {
            pages = new ArrayList<BaseActivityApi>(0);
        }

        // contains uses equals, so adding a page already in the list changes nothing. removePage
        // likewise removes the first equal element.
        if (!pages.contains(pPage)) {
            pages.add(pPage);
        }

    }

    public LaunchManager findWindowByActivity(Activity pActivity) {

        if (pages == null) {
            return null;
        }

        int hash = pActivity.hashCode();

        for (BaseActivityApi base : pages) {
            if (base.getBaseActivityHashCode() == hash && base instanceof LaunchManager) {
                return (LaunchManager) base;
            }
        }

        return null;

    }

    public void removePage(BaseActivityApi pPage) {

        if (null == pages) {
            return;
        }

        pages.remove(pPage);

    }

}
