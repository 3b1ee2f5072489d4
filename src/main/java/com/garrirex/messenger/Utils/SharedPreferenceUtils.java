/*
 * Persists the app's local state in Android SharedPreferences: the signed-in user's profile and
 * flags, login and push tokens, privacy consents, and cached server lists (chats, child chats,
 * children, friends, messages, purchases, pending purchases, locations). Each value lives in a
 * named preferences file opened with Context.MODE_PRIVATE. Most list caches are stored as one JSON
 * string written by Gson and read back into a typed ArrayList through a TypeToken. The JSONObject
 * overloads take a server response, act only when its "success" flag is true, and store the
 * relevant array. Per-user entries are keyed by the ID that saveUserToPreferences or setUserID
 * stored, so one of those must run before the per-user readers return anything but defaults.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.Location;
import com.garrirex.messenger.Module.Purchase;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. Each call opens the preferences file again through the given Context, so
 * the class holds no instance state or cached SharedPreferences apart from the two init flags.
 */
public class SharedPreferenceUtils {

    public static final String TAG = SharedPreferenceUtils.class.getSimpleName();
    /**
     * In-memory only and never written to preferences, so it starts false on every process start
     * and is shared by all callers until setChatListInitState changes it.
     */
    private static boolean chatListInitState = false;
    /**
     * A process-lifetime flag like chatListInitState, set and read only through
     * setChildChatListInitState and isChildChatListInitialized.
     */
    private static boolean childChatListInitState = false;

    /**
     * Writes every profile field into the User.TAG file through one editor and commits
     * synchronously, so the readers below see the values as soon as this returns; user must not be
     * null. Other keys in that file, such as the first-run flag and the dialog settings, keep
     * their values.
     */
    public static void saveUserToPreferences(Context context, User user) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor userPrefEditor = userPreferences.edit();

        userPrefEditor.putString("id", user._id);
        userPrefEditor.putString("email", user.email);
        userPrefEditor.putString("first_name", user.firstname);
        userPrefEditor.putString("last_name", user.lastname);
        userPrefEditor.putString("nickname", user.nickname);
        userPrefEditor.putString("photo", user.photo);
        userPrefEditor.putLong("birthday", user.birthday);
        userPrefEditor.putInt("gender", user.gender);
        userPrefEditor.putBoolean("is_child", user.isChild);

        userPrefEditor.commit();
    }

    /**
     * Returns the stored user ID, or the default when no user has been saved. Several per-user
     * keys and file names below are built from this value, so they all follow whichever ID was
     * stored last.
     */
    public static String getUserID(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getString("id", "");
    }

    public static String getUserEmail(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getString("email", "");
    }

    public static String getUserFirstName(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getString("first_name", "");
    }

    public static String getUserLastName(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getString("last_name", "");
    }

    /**
     * Joins the stored names in an order chosen by script. If either part contains Han characters,
     * as checked by Utils.containsHanScript, the last name comes first with no space; otherwise
     * the result is the first name, a space, then the last name. For example, first "Jane" and
     * last "Doe" give "Jane Doe".
     */
    public static String getUserName(Context context) {
        String firstName = getUserFirstName(context);
        String lastName = getUserLastName(context);

        String fullname = "";
        if (Utils.containsHanScript(firstName) || Utils.containsHanScript(lastName)) {
            fullname = lastName + firstName;
        } else {
            fullname = firstName + " " + lastName;
        }

        return fullname;
    }

    public static String getUserNickName(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getString("nickname", "");
    }

    public static String getUserPhoto(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getString("photo", "");
    }


    /**
     * Returns a boxed Long from a primitive read; the value is 0 when no birthday has been stored.
     */
    public static Long getUserBirthday(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getLong("birthday", 0);
    }

    /**
     * Defaults to 1 when no gender has been stored, so callers cannot tell an unset gender from a
     * stored 1.
     */
    public static int getUserGender(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getInt("gender", 1);
    }

    /**
     * False until a user marked as a child is saved.
     */
    public static boolean getUserIsChild(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getBoolean("is_child", false);
    }

    /**
     * Clears the entire User.TAG file, not only the profile. The first-run flag, push token,
     * dialog "don't show" choices, friend count and unlock flag kept in that file are dropped too,
     * so getAppFirstRunning returns true again afterwards. Files named after the user ID are not
     * touched.
     */
    public static void deleteUserToPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * Stored in its own file, so deleteUserToPreferences does not reset it.
     */
    public static void setLoggedInWithFacebook(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("logged_in_with_facebook", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("logged_in_with_facebook", value).commit();
    }

    public static boolean getLoggedInWithFacebook(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("logged_in_with_facebook", Context.MODE_PRIVATE);
        return preferences.getBoolean("logged_in_with_facebook", false);
    }

    /**
     * Stores the time under the current user's ID as key, giving each account on the device its
     * own value in the "user_list_time" file. Call it only after an ID has been saved; otherwise
     * every such call shares the key that getUserID returns when no ID is stored.
     */
    public static void saveTimeToPreferences(Context context, long time) {
        SharedPreferences userPreferences = context.getSharedPreferences("user_list_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor userPrefEditor = userPreferences.edit();
        String userId = getUserID(context);
        userPrefEditor.putLong(userId, time);
        userPrefEditor.commit();
    }

    /**
     * Reads back the per-user value written by saveTimeToPreferences; returns 0 when nothing was
     * saved for the current ID.
     */
    public static long getListTimeFromPreference(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences("user_list_time", Context.MODE_PRIVATE);
        String userId = getUserID(context);
        return userPreferences.getLong(userId, 0);
    }


    /**
     * Writes account and token together and commits synchronously, in a file separate from the
     * profile. deleteUserToPreferences leaves them; deleteAccountTokenFromPreferences clears them.
     */
    public static void saveAccountTokenToPreference(Context context, String account, String token) {
        SharedPreferences pref = context.getSharedPreferences("AccountToken.Manager", Context.MODE_PRIVATE);

        SharedPreferences.Editor pedit = pref.edit();
        pedit.putString("account", account);
        pedit.putString("token", token);
        pedit.commit();
    }

    /**
     * Returns a two-element array with the account at index 0 and the token at index 1; missing
     * values come back as the defaults rather than null.
     */
    public static String[] getAccountTokenFromPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AccountToken.Manager", Context.MODE_PRIVATE);
        String account = pref.getString("account", "");
        String token = pref.getString("token", "");
        return new String[]{account, token};
    }

    /**
     * Keeps the device token in its own file; in this class only clearAll with that file name
     * removes it.
     */
    public static void saveFirebaseDeviceTokeFromPreference(Context context, String device_token) {
        SharedPreferences pref = context.getSharedPreferences("DeviceToken.Manager", Context.MODE_PRIVATE);

        SharedPreferences.Editor pedit = pref.edit();
        pedit.putString("device_token", device_token);
        pedit.commit();
    }

    /**
     * Wraps the single stored token in a one-element array, so callers read index 0.
     */
    public static String[] getFirebaseDeviceTokeFromPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences("DeviceToken.Manager", Context.MODE_PRIVATE);
        String device_token = pref.getString("device_token", "");
        return new String[]{device_token};
    }

    public static void deleteAccountTokenFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AccountToken.Manager", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * Rebuilds a User from the individually stored profile keys plus the account from the
     * account-token file; the token itself is not copied. Each getter opens preferences again, so
     * the result reflects whatever was last committed for every field.
     */
    public static User getMyselfUser(Context context) {

        User user = new User();
        user._id = getUserID(context);
        user.email = getUserEmail(context);
        user.firstname = getUserFirstName(context);
        user.lastname = getUserLastName(context);
        user.nickname = getUserNickName(context);
        user.photo = getUserPhoto(context);
        user.birthday = getUserBirthday(context);
        user.gender = getUserGender(context);
        user.isChild = getUserIsChild(context);
        user.account = getAccountTokenFromPreference(context)[0];
        return user;
    }

    /************************************************
     ******************  Child Chatting **************
     *************************************************/


    public static void saveChildMessageListenerToPref(Context context, String sender_id, boolean state) {
        // The listening flags live in a file named after the current user ID, with one boolean per
        // sender ID, so switching users switches the whole set of flags. deleteUserToPreferences
        // does not clear this file.
        String user_id = getUserID(context);
        SharedPreferences userPreferences = context.getSharedPreferences(user_id, Context.MODE_PRIVATE);
        SharedPreferences.Editor userPrefEditor = userPreferences.edit();
        userPrefEditor.putBoolean(sender_id, state);
        userPrefEditor.commit();
    }

    /**
     * Returns false for any sender with no stored flag, and for every sender once the stored user
     * ID has changed since the flag was written.
     */
    public static boolean getChildMessageIsListening(Context context, String sender_id) {
        String user_id = getUserID(context);
        SharedPreferences userPreferences = context.getSharedPreferences(user_id, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(sender_id, false);
    }

    /**
     * Removes the key instead of writing a value, so getNotificationHashFromPreference falls back
     * to -1 afterwards. apply() writes asynchronously, unlike the commit() calls used by most
     * methods here.
     */
    public static void clearNotificationHash(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Misc.Manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("notification_hash");
        edit.apply();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this already sees the new hash.
     */
    public static void saveNotificationHashToPref(Context context, int hash) {
        SharedPreferences pref = context.getSharedPreferences("Misc.Manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("notification_hash", hash);
        editor.apply();
    }


    /**
     * -1 means no hash is stored: either none was ever saved or clearNotificationHash removed it.
     */
    public static int getNotificationHashFromPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Misc.Manager", Context.MODE_PRIVATE);
        return pref.getInt("notification_hash", -1);
    }

    /**
     * True until setAppFirstRunning(false) is committed. Because the flag shares the User.TAG
     * file, deleteUserToPreferences brings it back to true.
     */
    public static boolean getAppFirstRunning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return preferences.getBoolean("is_first_running", true);
    }

    public static void setAppFirstRunning(Context context, boolean is_first_running) {
        SharedPreferences preferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("is_first_running", is_first_running).commit();
    }


    /**
     * A null context returns the same default as a missing key instead of throwing.
     */
    public static String getFirebaseUserToken(Context context) {
        if (context != null) {
            SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
            return userPreferences.getString("firebase.user.token", "");
        } else return "";
    }

    /**
     * Does nothing when context is null, so in that case the token is not saved and no error is
     * raised.
     */
    public static void setFirebaseUserToken(Context context, String token) {
        if (context != null) {
            SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor userPrefEditor = userPreferences.edit();
            userPrefEditor.putString("firebase.user.token", token);
            userPrefEditor.commit();
        }
    }

    /**
     * Writes only the ID key; the other profile fields keep their previous values until
     * saveUserToPreferences overwrites them.
     */
    public static void setUserID(Context context, String id) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);

        SharedPreferences.Editor userPrefEditor = userPreferences.edit();

        userPrefEditor.putString("id", id);

        userPrefEditor.commit();
    }

    /**
     * Returns false, meaning the dialog should still be shown, until the user opts out;
     * deleteUserToPreferences resets it.
     */
    public static boolean getFindWatchDlgDontShow(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getBoolean("find.watch.dlg.dontshow", false);
    }

    public static void setFindWatchDlgDontShow(Context context, boolean dontShow) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        userPreferences.edit().putBoolean("find.watch.dlg.dontshow", dontShow).commit();
    }

    /**
     * Uses a key separate from the watch dialog's, so each dialog remembers its own choice.
     */
    public static boolean getFindiPhone13DlgDontShow(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getBoolean("find.iphone13.dlg.dontshow", false);
    }

    public static void setFindiPhone13DlgDontShow(Context context, boolean dontShow) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        userPreferences.edit().putBoolean("find.iphone13.dlg.dontshow", dontShow).commit();
    }

    /**
     * Stores a plain number that nothing here keeps in step with the cached friend list;
     * getFriendCount returns 0 when it is unset.
     */
    public static void setFriendCount(Context context, int count) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        userPreferences.edit().putInt("friend_count", count).commit();
    }

    public static int getFriendCount(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getInt("friend_count", 0);
    }

    /**
     * Stored in the User.TAG file, so it is lost when deleteUserToPreferences clears that file.
     */
    public static void setUnlock(Context context, boolean unlock) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean("unlock", unlock);
        editor.commit();
    }

    public static boolean getUnlock(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(User.TAG, Context.MODE_PRIVATE);
        return userPreferences.getBoolean("unlock", false);
    }

    /**
     * 0 means no installation time has been recorded. The value lives in its own file and survives
     * clearing the user file.
     */
    public static long getInstallationTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("installation_time", Context.MODE_PRIVATE);
        return preferences.getLong("installation_time", 0);
    }

    public static void setInstallationTime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("installation_time", Context.MODE_PRIVATE);
        preferences.edit().putLong("installation_time", time).commit();
    }

    /**
     * Returns 0 until setRateUsPopUpTimes stores a count; the caller reads, increments and writes
     * it back.
     */
    public static int getRateUsPopUpTimes(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("rate_us_pop_up_times", Context.MODE_PRIVATE);
        return preferences.getInt("rate_us_pop_up_times", 0);
    }

    public static void setRateUsPopUpTimes(Context context, int times) {
        SharedPreferences preferences = context.getSharedPreferences("rate_us_pop_up_times", Context.MODE_PRIVATE);
        preferences.edit().putInt("rate_us_pop_up_times", times).commit();
    }

    /**
     * Stores consent per caller-supplied key in the "phonebook_privacy" file, so distinct keys
     * track separate agreements; an unknown key reads as not agreed.
     */
    public static boolean getPhonebookPrivacyAgreed(Context context, String nameKey) {
        SharedPreferences preferences = context.getSharedPreferences("phonebook_privacy", Context.MODE_PRIVATE);
        return preferences.getBoolean(nameKey, false);
    }

    public static void setPhonebookPrivacyAgreed(Context context, String nameKey, boolean agreed) {
        SharedPreferences preferences = context.getSharedPreferences("phonebook_privacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(nameKey, agreed);
        editor.commit();
    }

    /**
     * Maps fromWhere to one of two keys. Only the exact string "from_settings_tab" selects the
     * settings-tab key; any other value selects the chat-room key. That key names both the
     * preferences file and the boolean inside it. fromWhere must not be null, since equals is
     * called on it.
     */
    public static boolean getLocatePrivacyAgreed(Context context, String fromWhere) {
        String agreedKey = "";

        if (fromWhere.equals("from_settings_tab")) {
            agreedKey = "locate_privacy_settings_tab";
        } else {
            agreedKey = "locate_privacy_chat_room";
        }

        SharedPreferences preferences = context.getSharedPreferences(agreedKey, Context.MODE_PRIVATE);
        return preferences.getBoolean(agreedKey, false);
    }

    /**
     * Uses the same mapping as getLocatePrivacyAgreed, so consent given from the settings tab does
     * not count for the chat room, and consent given in the chat room does not count for the
     * settings tab.
     */
    public static void setLocatePrivacyAgreed(Context context, String fromWhere, boolean agreed) {
        String agreedKey = "";

        if (fromWhere.equals("from_settings_tab")) {
            agreedKey = "locate_privacy_settings_tab";
        } else {
            agreedKey = "locate_privacy_chat_room";
        }

        SharedPreferences preferences = context.getSharedPreferences(agreedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(agreedKey, agreed);
        editor.commit();
    }

    /************************************************
     ******************  Chat List **************
     *************************************************/

    //채팅방 목록 저장
    public static void setChatList(Context context, ArrayList<ChatListData> chatList) {
        // Serializes the whole list with Gson and replaces any earlier cache in one commit. It
        // then stamps the same "chat_list" file with the current time, so getChatListTimestamp
        // tells when the cache was last refreshed.
        SharedPreferences preferences = context.getSharedPreferences("chat_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(chatList);

        if (json != null) {
            preferences.edit().putString("chat_list", json).commit();
            setChatListTimestamp(context, System.currentTimeMillis());
        }
    }

    /**
     * Does nothing when response is null or its "success" flag is missing or false, so a failed
     * request leaves the old cache and its timestamp untouched. On success, each element of the
     * "rooms" array, which must be present, is built into a ChatListData by its JSON constructor
     * and then stored through the list overload.
     */
    public static void setChatList(Context context, JSONObject response) {
        if (response == null) return;

        if (response.has("success") && response.optBoolean("success")) {
            JSONArray chatRooms = response.optJSONArray("rooms");

            ArrayList<ChatListData> chatList = new ArrayList<>();
            for(int i = 0; i < response.optJSONArray("rooms").length(); i ++) {
                chatList.add(new ChatListData(response.optJSONArray("rooms").optJSONObject(i)));
            }

            setChatList(context, chatList);
        }

    }

    //채팅방 목록 받기
    public static ArrayList<ChatListData> getChatList(Context context) {
        // Returns a new empty list when nothing has been cached, otherwise a fresh list decoded
        // from the stored JSON. Changes to the returned list are not saved until setChatList is
        // called.
        ArrayList<ChatListData> chatList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("chat_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString("chat_list", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<ChatListData>>(){}.getType();
            chatList = gson.fromJson(json, type);
        }

        return chatList;
    }

    /**
     * Private, so the timestamp is set only together with a write of the list.
     */
    private static void setChatListTimestamp(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("chat_list", Context.MODE_PRIVATE);
        preferences.edit().putLong("chat_list_timestamp", time).commit();
    }

    /**
     * Returns 0 until the first chat list is saved. clearAll(context, "chat_list") drops both the
     * list and this timestamp, since they share the file.
     */
    public static long getChatListTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("chat_list", Context.MODE_PRIVATE);
        return preferences.getLong("chat_list_timestamp", 0);
    }

    /**
     * Scans the cached rooms in order and returns the first whose type is "single" and whose
     * authorized users include both userId and the current user's ID. Other room types are
     * skipped, and the result is null when nothing matches. Example: with rooms [group with A,
     * single with me and B, single with me and A] and userId A, the third room is returned.
     */
    public static ChatListData getChatListDataByUser(Context context, String userId) {
        ArrayList<ChatListData> chatList = getChatList(context);
        User me = getMyselfUser(context);

        ChatListData chatListData = null;
        for(ChatListData data: chatList) {
            if(data.roomMetaData.type.equals("single")) {
                if(!data.roomMetaData.authorizedUsers.contains(userId) || !data.roomMetaData.authorizedUsers.contains(me._id)) continue;
                else {
                    chatListData = data;
                    break;
                }
            }
        }

        return chatListData;
    }

    /**
     * Scans a freshly loaded cache for a matching room ID and returns the first match, or null,
     * which is also the result when the cache is empty.
     */
    public static ChatListData getChatListDataById(Context context, String chatId) {
        ChatListData chatListData = null;

        ArrayList<ChatListData> chatList = getChatList(context);

        for(ChatListData chat: chatList) {
            if(chat.roomMetaData.id.equals(chatId)) {
                chatListData = chat;
                break;
            }
        }

        return chatListData;
    }

    /**
     * Only updates the static flag; nothing is persisted.
     */
    public static void setChatListInitState(boolean state) {
        chatListInitState = state;
    }

    public static boolean isChatListInitialized() {
        return chatListInitState;
    }


    /************************************************
     ******************  Child Chat List **************
     *************************************************/


    //채팅방 목록 저장
    public static void setChildChatList(Context context, ArrayList<ChatListData> chatList) {
        // Uses the same scheme as setChatList but the separate "child_chat_list" file and key, so
        // the parent's and the child's room caches and timestamps never overwrite each other.
        SharedPreferences preferences = context.getSharedPreferences("child_chat_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(chatList);

        if (json != null) {
            preferences.edit().putString("child_chat_list", json).commit();
            setChildChatListTimestamp(context, System.currentTimeMillis());
        }
    }

    /**
     * Mirrors the chat-list response overload. A null or unsuccessful response changes nothing;
     * otherwise each "rooms" element becomes a ChatListData before being cached in the child chat
     * list.
     */
    public static void setChildChatList(Context context, JSONObject response) {
        if (response == null) return;

        if (response.has("success") && response.optBoolean("success")) {
            JSONArray chatRooms = response.optJSONArray("rooms");

            ArrayList<ChatListData> chatList = new ArrayList<>();
            for(int i = 0; i < response.optJSONArray("rooms").length(); i ++) {
                chatList.add(new ChatListData(response.optJSONArray("rooms").optJSONObject(i)));
            }

            setChildChatList(context, chatList);
        }

    }

    //채팅방 목록 받기
    public static ArrayList<ChatListData> getChildChatList(Context context) {
        // Returns an empty list when nothing is cached, otherwise a new list decoded from
        // "child_chat_list".
        ArrayList<ChatListData> chatList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("child_chat_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString("child_chat_list", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<ChatListData>>(){}.getType();
            chatList = gson.fromJson(json, type);
        }

        return chatList;
    }

    private static void setChildChatListTimestamp(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("child_chat_list", Context.MODE_PRIVATE);
        preferences.edit().putLong("child_chat_list_timestamp", time).commit();
    }

    /**
     * Returns 0 until a child chat list has been saved.
     */
    public static long getChildChatListTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("child_chat_list", Context.MODE_PRIVATE);
        return preferences.getLong("child_chat_list_timestamp", 0);
    }

    public static void setChildChatListInitState(boolean state) {
        childChatListInitState = state;
    }

    public static boolean isChildChatListInitialized() {
        return childChatListInitState;
    }


    /************************************************
     ******************  Child List **************
     *************************************************/

    //자녀 목록 저장
    public static void setChildList(Context context, ArrayList<Child> childList) {
        // Gson writes the Child objects' fields directly and getChildList reads them back the same
        // way; the time of the write is kept in the same file.
        SharedPreferences preferences = context.getSharedPreferences("child_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(childList);

        if (json != null) {
            preferences.edit().putString("child_list", json).commit();
            setChildListTimestamp(context, System.currentTimeMillis());
        }
    }

    /**
     * Unlike the chat-list overload, this stores the "children" array exactly as the server sent
     * it, with no conversion through Child. The timestamp is updated only when that array is
     * present. getChildList later decodes the raw text with Gson, so the server's field names must
     * match what Gson expects for Child.
     */
    public static void setChildList(Context context, JSONObject response) {
        if (response == null) return;

        if (response.has("success") && response.optBoolean("success")) {
            JSONArray childArray = response.optJSONArray("children");

            SharedPreferences preferences =  context.getSharedPreferences("child_list", Context.MODE_PRIVATE);

            if(childArray != null) {
                preferences.edit().putString("child_list", childArray.toString()).commit();
                setChildListTimestamp(context, System.currentTimeMillis());
            }

        }

    }

    //자녀 목록 받기
    public static ArrayList<Child> getChildList(Context context) {
        // Returns an empty list when nothing is cached. Otherwise it decodes whatever was last
        // stored, whether that came from Child objects or from the raw server array.
        ArrayList<Child> childList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("child_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString("child_list", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<Child>>(){}.getType();
            childList = gson.fromJson(json, type);
        }

        return childList;
    }

    private static void setChildListTimestamp(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("child_list", Context.MODE_PRIVATE);
        preferences.edit().putLong("child_list_timestamp", time).commit();
    }

    /**
     * Returns 0 until the child list is first stored.
     */
    public static long getChildListTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("child_list", Context.MODE_PRIVATE);
        return preferences.getLong("child_list_timestamp", 0);
    }


    /************************************************
     ******************  Friend List **************
     *************************************************/

    //친구 목록 저장
    public static void setFriendList(Context context, JSONObject response) {
        // Stores the "friends" array text exactly as received, but only when the response is
        // non-null, successful and contains that array; otherwise the old cache and timestamp
        // stay. getFriendList decodes the text with Gson into Friend objects, so the field names
        // must line up.
        if (response == null) return;

        if (response.has("success") && response.optBoolean("success")) {
            JSONArray friendArray = response.optJSONArray("friends");

            SharedPreferences preferences =  context.getSharedPreferences("friend_list", Context.MODE_PRIVATE);

            if(friendArray != null) {
                preferences.edit().putString("friend_list", friendArray.toString()).commit();
                setFriendListTimestamp(context, System.currentTimeMillis());
            }

        }

    }

    /**
     * Replaces the cache with the Gson form of the given list and refreshes the friend-list
     * timestamp. It does not update the separate friend_count value.
     */
    public static void setFriendList(Context context, ArrayList<Friend> friendList) {
        SharedPreferences preferences = context.getSharedPreferences("friend_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(friendList);

        if (json != null) {
            preferences.edit().putString("friend_list", json).commit();
            setFriendListTimestamp(context, System.currentTimeMillis());
        }


    }

    //친구 목록 받기
    public static ArrayList<Friend> getFriendList(Context context) {
        // Returns an empty list when nothing has been stored. Edits to the returned list stay
        // local until setFriendList is called.
        ArrayList<Friend> friendList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("friend_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString("friend_list", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<Friend>>(){}.getType();
            friendList = gson.fromJson(json, type);
        }

        return friendList;
    }

    private static void setFriendListTimestamp(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("friend_list", Context.MODE_PRIVATE);
        preferences.edit().putLong("friend_list_timestamp", time).commit();
    }

    /**
     * Returns 0 until either overload of setFriendList has stored a list.
     */
    public static long getFriendListTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("friend_list", Context.MODE_PRIVATE);
        return preferences.getLong("friend_list_timestamp", 0);
    }


    /************************************************
     ******************  Message List **************
     *************************************************/

    public static void setMessageList(Context context, ArrayList<RoomMessage> messageList, String roomId) {
        // Stores each room's messages as one JSON string keyed by roomId inside the shared
        // "message_list" file, so saving one room replaces only that room's entry. Message caches
        // have no timestamp.
        SharedPreferences preferences = context.getSharedPreferences("message_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(messageList);

        if(json != null) {
            preferences.edit().putString(roomId, json).commit();
        }
    }

    /**
     * Returns an empty list for a room with no cached messages.
     */
    public static ArrayList<RoomMessage> getMessageList(Context context, String roomId) {
        ArrayList<RoomMessage> messageList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("message_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString(roomId, null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<RoomMessage>>(){}.getType();
            messageList = gson.fromJson(json, type);
        }

        return messageList;

    }


    /************************************************
     ******************  Purchase List **************
     *************************************************/

    public static void setPurchaseList(Context context, JSONObject response) {
        // Stores the raw "purchases" array from a successful response. Unlike the other list
        // caches, it keeps no timestamp, and a missing array leaves the previous cache in place.
        if (response == null) return;

        if (response.has("success") && response.optBoolean("success")) {
            JSONArray purchaseArray = response.optJSONArray("purchases");

            SharedPreferences preferences = context.getSharedPreferences("purchase_list", Context.MODE_PRIVATE);

            if (purchaseArray != null) {
                preferences.edit().putString("purchase_list", purchaseArray.toString()).commit();
            }

        }

    }

    /**
     * Overwrites the whole purchase cache with the Gson form of the list.
     */
    public static void setPurchaseList(Context context, ArrayList<Purchase> purchaseList) {
        SharedPreferences preferences = context.getSharedPreferences("purchase_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(purchaseList);

        if (json != null) {
            preferences.edit().putString("purchase_list", json).commit();
        }
    }

    /**
     * Appends one placeholder Purchase per SKU to the current cache, with only sku filled and the
     * other fields empty, then writes the result back. Nothing checks for an existing entry, so a
     * SKU already present gets a second entry; an empty skuIds list rewrites the cache unchanged.
     */
    public static void addNewPurchase(Context context, ArrayList<String> skuIds) {
        ArrayList<Purchase> purchaseList = getPurchaseList(context);

        for(String skuId: skuIds) {
            Purchase purchase = new Purchase();
            purchase.id = "";
            purchase.sku = skuId;
            purchase.createdAt = "";
            purchase.updatedAt = "";

            purchaseList.add(purchase);
        }

        Log.d("devtag", "purchaseList=" + purchaseList);
        setPurchaseList(context, purchaseList);
    }

    /**
     * Returns an empty list when nothing is stored. Entries may come from server data or from
     * addNewPurchase placeholders.
     */
    public static ArrayList<Purchase> getPurchaseList(Context context) {
        ArrayList<Purchase> purchaseList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("purchase_list", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString("purchase_list", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<Purchase>>(){}.getType();
            purchaseList = gson.fromJson(json, type);
        }

        return purchaseList;
    }


    /************************************************
     ******************  Pending Purchase List **************
     *************************************************/

    public static void setPendingPurchases(Context context, ArrayList<String> pendingPurchaseList) {
        // Replaces the stored pending SKU list with the given one in a single commit.
        SharedPreferences preferences = context.getSharedPreferences("pending_purchase", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(pendingPurchaseList);

        if (json != null) {
            preferences.edit().putString("pending_purchase", json).commit();
        }
    }

    /**
     * Returns an empty list when nothing is stored.
     */
    public static ArrayList<String> getPendingPurchases(Context context) {
        ArrayList<String> pendingPurchaseList = new ArrayList<>();

        SharedPreferences userPreferences = context.getSharedPreferences("pending_purchase", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = userPreferences.getString("pending_purchase", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            pendingPurchaseList = gson.fromJson(json, type);
        }

        return pendingPurchaseList;
    }

    /**
     * Loads the stored list, appends all the given SKUs in order and saves the result. Duplicates
     * are kept, so adding ["a"] to ["a","b"] gives ["a","b","a"].
     */
    public static void addPendingPurchases(Context context, ArrayList<String> skuIds) {
        ArrayList<String> pendingPurchaseList = getPendingPurchases(context);
        pendingPurchaseList.addAll(skuIds);
        setPendingPurchases(context, pendingPurchaseList);
    }
    /**
     * Written with apply(), so readers see the value at once while the disk write finishes in the
     * background.
     */
    public static void setVideoCallServer(Context context, String video_call_server) {
        SharedPreferences preferences = context.getSharedPreferences("video_call_server", Context.MODE_PRIVATE);
        preferences.edit().putString("video_call_server", video_call_server).apply();
    }

    /**
     * Returns a built-in default server address when none has been stored.
     */
    public static String getVideoCallServer(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences("video_call_server", Context.MODE_PRIVATE);
        return userPreferences.getString("video_call_server", "https://call-host.example");
    }

    public static void setAppLanguage(Context context, String app_language) {
        SharedPreferences preferences = context.getSharedPreferences("app_language", Context.MODE_PRIVATE);
        preferences.edit().putString("app_language", app_language).apply();
    }

    /**
     * Returns the default when no language has been stored.
     */
    public static String getAppLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_language", Context.MODE_PRIVATE);
        return preferences.getString("app_language", "");
    }

    /**
     * Keeps at most one entry per (childId, type) pair: an existing match is removed and the new
     * location appended, so an updated entry moves to the end. Example: [A/t1, B/t1] plus a new
     * A/t1 becomes [B/t1, new A/t1]. childId and type of stored entries must not be null, since
     * equals is called on them.
     */
    public static void saveLocation(Context context, Location location) {
        int pos = -1;

        //find if the location exists
        ArrayList<Location> locationList = getLocations(context);
        for(int i = 0; i < locationList.size(); i ++) {
            if(locationList.get(i).childId.equals(location.childId) && locationList.get(i).type.equals(location.type)) {
                pos = i;
                break;
            }
        }

        if(pos != -1) {
            locationList.remove(pos);
        }
        locationList.add(location);


        setLocations(context, locationList);

    }

    /**
     * Returns the first cached location that matches both childId and type, or null when none
     * does.
     */
    public static Location getLocation(Context context, String childId, String type) {
        Location location = null;
        ArrayList<Location> locationList = getLocations(context);
        for(int i = 0; i < locationList.size(); i ++) {
            if(locationList.get(i).childId.equals(childId) && locationList.get(i).type.equals(type)) {
                location = locationList.get(i);
                break;
            }
        }

        return location;
    }

    /**
     * Overwrites the whole location cache in one commit; saveLocation reads, edits and writes the
     * list back through this method.
     */
    public static void setLocations(Context context, ArrayList<Location> locations) {
        SharedPreferences preferences = context.getSharedPreferences("locations", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(locations);

        if (json != null) {
            preferences.edit().putString("locations", json).commit();
        }
    }

    /**
     * Returns an empty list when no locations are stored.
     */
    public static ArrayList<Location> getLocations(Context context) {
        ArrayList<Location> locations = new ArrayList<>();

        SharedPreferences preferences = context.getSharedPreferences("locations", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("locations", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<Location>>(){}.getType();
            locations = gson.fromJson(json, type);
        }

        return locations;
    }

    /**
     * Clears every key in the named file. Each list shares its file with its timestamp, so
     * clearing "chat_list", for example, also resets getChatListTimestamp to 0.
     */
    public static void clearAll(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

}
