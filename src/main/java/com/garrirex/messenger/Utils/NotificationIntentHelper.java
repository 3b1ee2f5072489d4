/*
 * Turns an intent opened from a notification into an in-app action. handleIntentFromNotification
 * reads the "action" extra and does one of three things: it opens a chat, it relays the extras as
 * a local broadcast named after the action with "_action" appended, or it falls back to
 * NotificationActivity when the action is unknown or its required extras are empty. To open a chat
 * it first checks the chat list and child list cached by SharedPreferenceUtils. Depending on what
 * is missing or stale, it fetches the child list, the room, or both through NetworkService, then
 * starts the chat intent built by MessageManager. Each fetch path shows LoadingProgressDialog
 * while its promise is pending and hides it when the promise settles.
 */
package com.garrirex.messenger.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Activity.NotificationActivity;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.multiple.MultipleResults2;
import org.jdeferred2.multiple.OneReject;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIntentHelper {
    public static final String TAG = NotificationIntentHelper.class.getSimpleName();
    /**
     * Age limit for the cached child list: 1000 * 60 * 5 = 300000 ms. A list stamped 240000 ms ago
     * is reused, and one stamped 300000 ms ago or more is fetched again.
     */
    private static final long FIVE_MINS = 1000 * 60 * 5;

    /**
     * Returns without doing anything when the intent has no "action" extra. Each branch checks
     * only the extras it needs, and the first matching branch wins. For example, "chat" with an
     * empty roomId matches no branch and opens NotificationActivity instead. dm is used only on
     * the chat path, when both the room and the child list must be fetched.
     */
    public static void handleIntentFromNotification(final Activity activity,
        DeferredManager dm, Intent intent) {

        Log.d("devlog", TAG + " handleIntentFromNotification");
        String action = intent.getStringExtra("action");
        if (action == null) {
            return;
        }
        String roomId = intent.getStringExtra("roomId");
        String childId = intent.getStringExtra("childId");
        String schedule = intent.getStringExtra("schedule");
        String timezoneId = intent.getStringExtra("timezoneId");
        String date = intent.getStringExtra("date");

        // getExtras is non-null here because the "action" extra was already read successfully;
        // every extra is logged before dispatching.
        Bundle bdl = intent.getExtras();
        Set<String> keys = bdl.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            Object value = bdl.get(key);
            Log.d(TAG, "key:" + key);
            Log.d(TAG, "value:" + value);
        }

        if ("chat".equals(action) && !TextUtils.isEmpty(roomId)) {
            intentToChatActivity(activity, dm, roomId);

        } else if ("bemanager".equals(action) && !TextUtils.isEmpty(childId)) {
            // Listeners registered with LocalBroadcastManager for this action receive the action
            // and childId; an empty childId falls through the remaining branches to
            // NotificationActivity.
            Intent localIntent = new Intent("bemanager_action");
            localIntent.putExtra("action", action);
            localIntent.putExtra("childId", childId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);

        } else if ("becaregiver".equals(action) && !TextUtils.isEmpty(childId)) {
            Intent localIntent =
                new Intent("becaregiver_action");
            localIntent.putExtra("action", action);
            localIntent.putExtra("childId", childId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);

        } else if ("createSchedule".equals(action) && !TextUtils.isEmpty(
                schedule)) {
            try {
                Intent localIntent =
                    new Intent("createSchedule_action");
                // The schedule extra is parsed as a JSON object, and only its top-level
                // "timezoneId" and "date" keys are kept; any other key is ignored. An absent key
                // leaves its extra null. Values are turned into text with toString, so a numeric
                // value 5 is forwarded as "5". If the string is not valid JSON, the exception is
                // printed and no broadcast is sent.
                JSONObject jObject = new JSONObject(schedule);
                String scheduleTimezoneId = null;
                String scheduleDate = null;
                int i = 0;
                while (i < jObject.names().length()) {
                    String keyName = jObject.names().getString(i);
                    String keyValue = jObject.get(jObject.names().getString(i))
                        .toString();
                    if (keyName.equals("timezoneId")) {
                        scheduleTimezoneId = keyValue;
                    } else if (keyName.equals("date")) {
                        scheduleDate = keyValue;
                    }
                    i++;
                }
                localIntent.putExtra("action", action);
                localIntent.putExtra("timezoneId", scheduleTimezoneId);
                localIntent.putExtra("date", scheduleDate);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("acceptSchedule".equals(action)
                && !TextUtils.isEmpty(roomId)) {
            // Only roomId is checked and forwarded.
            Intent localIntent =
                new Intent("acceptSchedule_action");
            localIntent.putExtra("action", action);
            localIntent.putExtra("roomId", roomId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
        } else if ("childAcceptSchedule".equals(action)
                && !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(
                childId) && !TextUtils.isEmpty(timezoneId) && !TextUtils.isEmpty(date)) {
            // Unlike the schedule branches, timezoneId and date come straight from the intent's
            // own extras, and all four values must be non-empty.
            Intent localIntent = new Intent("childAcceptSchedule_action");
            localIntent.putExtra("action", action);
            localIntent.putExtra("roomId", roomId);
            localIntent.putExtra("childId", childId);
            localIntent.putExtra("timezoneId", timezoneId);
            localIntent.putExtra("date", date);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
        } else if ("eventalsoreminder".equals(action) && !TextUtils.isEmpty(
                schedule) && !TextUtils.isEmpty(childId)) {
            try {
                // Parses the schedule the same way as createSchedule; roomId is forwarded too but
                // is not checked, so its extra may be null.
                Intent localIntent =
                    new Intent("eventalsoreminder_action");
                JSONObject jObject = new JSONObject(schedule);
                String scheduleTimezoneId = null;
                String scheduleDate = null;
                int i = 0;
                while (i < jObject.names().length()) {
                    String keyName = jObject.names().getString(i);
                    String keyValue = jObject.get(jObject.names().getString(i))
                        .toString();
                    if (keyName.equals("timezoneId")) {
                        scheduleTimezoneId = keyValue;
                    } else if (keyName.equals("date")) {
                        scheduleDate = keyValue;
                    }
                    i++;
                }
                localIntent.putExtra("action", action);
                localIntent.putExtra("roomId", roomId);
                localIntent.putExtra("childId", childId);
                localIntent.putExtra("timezoneId", scheduleTimezoneId);
                localIntent.putExtra("date", scheduleDate);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("eventreminder".equals(action) && !TextUtils.isEmpty(
                schedule)) {
            try {
                // Only schedule is required here; roomId and childId are forwarded as they are and
                // may be null.
                Intent localIntent = new Intent(
                    "eventreminder_action");
                JSONObject jObject = new JSONObject(schedule);
                String scheduleTimezoneId = null;
                String scheduleDate = null;

                int i = 0;
                while (i < jObject.names().length()) {
                    String keyName = jObject.names().getString(i);
                    String keyValue = jObject.get(jObject.names().getString(i))
                        .toString();
                    if (keyName.equals("timezoneId")) {
                        scheduleTimezoneId = keyValue;
                    } else if (keyName.equals("date")) {
                        scheduleDate = keyValue;
                    }
                    i++;
                }
                localIntent.putExtra("action", action);
                localIntent.putExtra("roomId", roomId);
                localIntent.putExtra("childId", childId);
                localIntent.putExtra("timezoneId", scheduleTimezoneId);
                localIntent.putExtra("date", scheduleDate);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached for an unknown action and for a known action whose required extras are
            // missing or empty.
            intentToNotificationActivity(activity);
        }
    }

    /**
     * Picks one of four paths from two facts: whether the child list must be fetched, and whether
     * the room is already in the cached chat list. Child users never need the child list, so for
     * them childList stays empty and needToRefreshChildList stays false.
     */
    private static void intentToChatActivity(final Activity activity, DeferredManager dm,
        final String roomId) {

        final ArrayList<Child> childList = new ArrayList<>();

        // If we are not child, and we already had child list in the last 5 mins
        boolean isChild = SharedPreferenceUtils.getUserIsChild(activity);
        boolean needToRefreshChildList = false;
        if (!isChild) {
            long lastHit = SharedPreferenceUtils.getChildListTimestamp(activity);
            if (System.currentTimeMillis() - lastHit >= FIVE_MINS) {
                needToRefreshChildList = true;
            } else {
                // The cached list is copied into childList, which is later handed to the chat
                // intent.
                childList.addAll(SharedPreferenceUtils.getChildList(activity));
            }
        }

        // index ends as the room's position in the cached chat list and picks the chat colour.
        // When the room is not found it equals the list size, but those paths choose a random
        // colour instead.
        int index = 0;
        boolean withoutMessage = true;
        ChatListData chatListData = new ChatListData();
        ArrayList<ChatListData> chatList = new ArrayList<>(
            SharedPreferenceUtils.getChatList(activity));
        for (ChatListData chatListData2 : chatList) {
            if (chatListData2.roomMetaData.id.equals(roomId)) {
                withoutMessage = false;
                chatListData = chatListData2;
                break;
            }
            index++;
        }

        // Both pieces are cached, so the chat starts at once with no network call and no dialog. A
        // room at position 6 gets 6 % 4 = 2, which is FEN_GREEN.
        if (!needToRefreshChildList && !withoutMessage) {
            Intent intent = MessageManager.getInstance().
                intentForChatting(activity, chatListData,
                    childList, getFenColorByContentCount(index));
            activity.startActivity(intent);

        } else if (needToRefreshChildList && !withoutMessage) {
            Log.d("devlog", TAG + " getChildThenChat");
            // The room is cached but the child list is stale, so only the child list is fetched.
            getChildThenChat(activity, chatListData, index);

        } else if (!needToRefreshChildList && withoutMessage) {
            // get chat data
            Log.d("devlog", TAG + " getChatDataThenChat");
            // The child list is fresh or not needed but the room is not cached, so only the room
            // is fetched and the current childList is passed on.
            getChatDataThenChat(activity, roomId, childList);

        } else {
            // get chat data
            Log.d("devlog", TAG + " getChildAndChatDataThenChat");
            // The child list is stale and the room is missing, so both are fetched together.
            getChildAndChatDataThenChat(activity, dm, roomId);
        }
    }

    /**
     * Fetches a fresh child list and starts the chat with the cached room data and the colour for
     * its list position. On failure ApiCallbackHandler reports the error and no chat starts. The
     * always callback hides the dialog on either outcome.
     */
    private static void getChildThenChat(final Activity activity,
        final ChatListData chatListData, final int index) {
        if (!activity.isFinishing()) {
            LoadingProgressDialog.getInstance().show(activity);
        }
        NetworkService.getChildList(activity).then(new DoneCallback<ArrayList<Child>>() {
            @Override
            public void onDone(ArrayList<Child> childList) {
                Intent intent = MessageManager.getInstance().
                    intentForChatting(activity, chatListData,
                        childList, getFenColorByContentCount(index));

                activity.startActivity(intent);
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                ApiCallbackHandler.handleOnFailure(activity, ex);
            }
        }).always(new AlwaysCallback<ArrayList<Child>, Exception>() {
            @Override
            public void onAlways(Promise.State state, ArrayList<Child> childList, Exception resolved) {
                LoadingProgressDialog.getInstance().hide();
            }
        });
    }

    /**
     * Fetches the room by id and passes childList along unchanged; for a child user that list is
     * empty.
     */
    private static void getChatDataThenChat(final Activity activity, final String roomId,
        final ArrayList<Child> childList) {
        if (!activity.isFinishing()) {
            LoadingProgressDialog.getInstance().show(activity);
        }
        NetworkService.getChatRoomById(activity, roomId).then(new DoneCallback<ChatListData>() {
            @Override
            public void onDone(ChatListData chatListData) {
                // A null result, or a room with a null or empty id, ends the flow with no chat
                // started; only the always callback runs, to hide the dialog.
                if (chatListData != null && chatListData.roomMetaData.id != null
                    && !chatListData.roomMetaData.id.isEmpty()) {

                    // The room has no list position here, so nextInt(4) picks 0 to 3 and thus any
                    // of the four colours.
                    Intent intent = MessageManager.getInstance().
                        intentForChatting(activity, chatListData,
                            childList, getFenColorByContentCount(new Random().nextInt(4)));

                    activity.startActivity(intent);
                }
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                ApiCallbackHandler.handleOnFailure(activity, ex);
            }
        }).always(new AlwaysCallback<ChatListData, Exception>() {
            @Override
            public void onAlways(Promise.State state, ChatListData chatListData, Exception resolved) {
                LoadingProgressDialog.getInstance().hide();
            }
        });
    }

    /**
     * Fetches the room and the child list in parallel. onDone runs only when both promises
     * resolve. If either one is rejected, the failure is reported and the dialog is hidden.
     */
    private static void getChildAndChatDataThenChat(final Activity activity,
        DeferredManager dm, final String roomId) {
        if (!activity.isFinishing()) {
            LoadingProgressDialog.getInstance().show(activity);
        }
        dm.when(NetworkService.getChatRoomById(activity, roomId),
            NetworkService.getChildList(activity)).
            then(new DoneCallback<MultipleResults2<ChatListData, ArrayList<Child>>>() {
                @Override
                public void onDone(MultipleResults2<ChatListData, ArrayList<Child>> result2) {
                    // getFirst and getSecond follow the order of the promises passed to when: the
                    // room first, then the child list.
                    ChatListData chatListData = result2.getFirst().getResult();
                    ArrayList<Child> childList = result2.getSecond().getResult();

                    if (chatListData != null && chatListData.roomMetaData.id != null
                        && !chatListData.roomMetaData.id.isEmpty()) {

                        Intent intent = MessageManager.getInstance().
                            intentForChatting(activity, chatListData,
                                childList, getFenColorByContentCount(new Random().nextInt(4)));

                        activity.startActivity(intent);
                    }
                }
            }).fail(new FailCallback<OneReject<Object>>() {
            @Override
            public void onFail(OneReject<Object> objectOneReject) {
                // Only an Exception reject is reported. A reject of any other type is dropped,
                // though the always callback still runs.
                Object reject = objectOneReject.getReject();
                if (reject instanceof Exception) {
                    ApiCallbackHandler.handleOnFailure(activity, (Exception) reject);
                }
            }
        }).always(new AlwaysCallback<MultipleResults2<ChatListData, ArrayList<Child>>, OneReject<Object>>() {
            @Override
            public void onAlways(Promise.State state, MultipleResults2<ChatListData, ArrayList<Child>> result2,
                                 OneReject<Object> objectOneReject) {
                // Unlike the two single-fetch paths, this one hides the dialog only while the
                // activity is not finishing.
                if (!activity.isFinishing()) {
                    LoadingProgressDialog.getInstance().hide();
                }
            }
        });
    }

    /**
     * Fallback screen for notifications whose action cannot be handled here.
     */
    private static void intentToNotificationActivity(Activity activity) {
        Intent intent = new Intent(activity, NotificationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Cycles through four colours by position: 0 gives FEN_RED, and 5 gives FEN_YELLOW because 5 %
     * 4 = 1. A negative index gives a negative remainder in Java, for example -1 % 4 = -1, which
     * matches no case and yields FEN_GREEN.
     */
    private static Constant.FenColor getFenColorByContentCount(int index) {
        switch (index % 4) {
            case 0:
                return Constant.FenColor.FEN_RED;
            case 1:
                return Constant.FenColor.FEN_YELLOW;
            case 2:
                return Constant.FenColor.FEN_GREEN;
            case 3:
                return Constant.FenColor.FEN_BLUE;
        }

        return Constant.FenColor.FEN_GREEN;
    }
}
