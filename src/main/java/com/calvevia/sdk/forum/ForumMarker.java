/*
 * Empty marker type; ForumMessageResponse keeps one as its listener.
 */
package com.calvevia.sdk.forum;

public interface ForumMarker {
}
