/*
 * Handles a forum message response by parsing the String payload as JSON and reading its data,
 * total, upvote_num, follow_num, notice_num and token entries from the top level.
 */
package com.calvevia.sdk.forum;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForumMessageResponse extends Response {

    final ForumManager forumManager;
    final ForumMarker listener;

    public ForumMessageResponse(ForumManager forumManager, ForumMarker listener) {
        this.forumManager = forumManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int responseCode, String msg, Object data) {
        String result = (String) data;
        // A missing key or wrongly typed value throws JSONException, which is only logged and
        // stops the remaining reads.
        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.getJSONObject("data");
            jsonObject.getInt("total");
            jsonObject.getInt("upvote_num");
            jsonObject.getInt("follow_num");
            jsonObject.getInt("notice_num");
            jsonObject.getString("token");
        } catch (JSONException e) {
            Logger.debug().i("exception forum message " + e.getMessage());
        }
    }

    /**
     * Failures are not reported anywhere.
     */
    @Override
    public void onFailure(int code, String msg) {
    }
}
