/*
 * Lazily creates and returns one shared ForumManager; it holds no other state.
 */
package com.calvevia.sdk.forum;

public final class ForumManager {

    private static ForumManager instance;

    public static ForumManager getInstance() {
        if (instance == null) {
            instance = new ForumManager();
        }
        return instance;
    }
}
