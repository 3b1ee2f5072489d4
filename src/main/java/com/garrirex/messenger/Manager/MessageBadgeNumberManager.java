package com.garrirex.messenger.Manager;

import android.content.Context;
import android.util.Log;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Interface.ApiCallBacks;

import org.json.JSONObject;

/**
 * Unread chat messages of all the user's rooms, for the badge of the home screen's message tab.
 * -1 until the first count arrives (the home screen leaves the badge alone for -1).
 */
public class MessageBadgeNumberManager extends ValueUpdateBroadcaster<Integer> {

    public static final String TAG = MessageBadgeNumberManager.class.getSimpleName();

    public MessageBadgeNumberManager() {
        super(-1);
    }

    /**
     * A chat push arrived. The sender stores the message before the push goes out, so the
     * server's count already includes it.
     */
    public void updateBadgeNumber(Context context, String roomId, String action, long sentTime) {
        Log.d(TAG, "updateBadgeNumber roomId=" + roomId + " action=" + action + " sentTime=" + sentTime);
        updateBadgeNumber(context);
    }

    public void updateBadgeNumber(Context context) {
        NetworkService.getChatUnreadCount(context, new ApiCallBacks() {
            @Override
            public void onSuccess(int task, Object data) {
                JSONObject response = (JSONObject) data;
                if (response != null && response.optBoolean("success", false)) {
                    emitValueUpdates(response.optInt("unRead", 0));
                }
            }

            @Override
            public void onFailure(int task, Object data, Context context) {
            }
        });
    }
}
