package com.garrirex.messenger.Manager;

import android.content.Context;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Module.Notification;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.List;

/**
 * Notifications the user has not seen yet, for the notification icon of the home tabs. The newest
 * notification at the time the list was last opened is remembered by the hash of its id (the
 * notification hash, cleared at logout); every notification above it on the first page (newest
 * first) counts. -1 until the first count arrives.
 */
public class NotificationBadgeManager extends ValueUpdateBroadcaster<Integer> {

    public static final String TAG = NotificationBadgeManager.class.getSimpleName();

    public NotificationBadgeManager() {
        super(-1);
    }

    public void updateBadgeNumber(Context context) {
        NetworkService.getNotificationList(context, 0).done(list ->
                emitValueUpdates(countUnseen(list, SharedPreferenceUtils.getNotificationHashFromPreference(context))));
    }

    static int countUnseen(List<Notification> newestFirst, int seenHash) {
        int count = 0;
        for (Notification notification : newestFirst) {
            if (notification._id.hashCode() == seenHash) break;
            count++;
        }
        return count;
    }

    /**
     * The notification list is being opened: all of it counts as seen.
     */
    public void clearBadgeNumber(Context context) {
        emitValueUpdates(0);
        NetworkService.getNotificationList(context, 0).done(list -> {
            if (!list.isEmpty()) SharedPreferenceUtils.saveNotificationHashToPref(context, list.get(0)._id.hashCode());
        });
    }
}
