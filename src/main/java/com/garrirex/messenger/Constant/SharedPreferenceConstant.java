package com.garrirex.messenger.Constant;

/**
 * Names ending in ".Manager" are preference file names, and the rest are keys. Changing any value
 * leaves data saved under the old string unread.
 */
public class SharedPreferenceConstant {
    public static final String TAG = SharedPreferenceConstant.class.getSimpleName();

    // Manager names then keys
    /**
     * To recognize is first running or not
     */
    public static final String MiscPreference = "Misc.Manager";
    public static final String IS_FIRSTRUNNING = "is_first_running";
    public static final String RateUsPopUpTimes = "rate_us_pop_up_times";
    public static final String LoggedInWithFacebook = "logged_in_with_facebook";

    /**
     * To determine the shared preferences related to the process of account management
     */
    public static final String Account = "account";
    public static final String UNLOCK = "unlock";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    public static final String NICKNAME = "nickname";
    public static final String PHOTO = "photo";
    public static final String BIRTHDAY = "birthday";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String ID = "id";
    public static final String IS_CHILD = "is_child";
    public static final String FRIENDS_COUNT = "friend_count";

    /**
     * To determine the shared preferences related to the process of phone book management
     */
    public static final String PHONEBOOK_PRIVACY_UPDATE = "phonebook_privacy_update";
    public static final String PHONEBOOK_PRIVACY_ADD = "phonebook_privacy_add";
    public static final String PHONEBOOK_PRIVACY_IMPORT = "phonebook_privacy_import";
    public static final String PHONEBOOK_PRIVACY = "phonebook_privacy";

    /**
     * To determine the shared preferences related to the process of device token
     */
    public static final String DeviceTokenPreference = "DeviceToken.Manager";
    /**
     * The key value is "device_token", distinct from FIREBASE_USER_TOKEN, so the two are stored
     * separately.
     */
    public static final String DeviceToken = "device_token";
    /**
     * Account token
     */
    public static final String AccountTokenPreference = "AccountToken.Manager";
    /**
     * The key value is the plain word "token".
     */
    public static final String AccountToken = "token";

    /**
     * To determine the shared preferences related to the process of FCM token
     */
    public static final String FIREBASE_USER_TOKEN = "firebase.user.token";

    /**
     * Find_phone tip information
     */
    // Whether the dialog is clicked to no longer show
    public static final String FIND_WATCH_DLG_DONTSHOW = "find.watch.dlg.dontshow";

    //Whether the dialog is clicked to no longer show
    public static final String FIND_IPHONE13_DLG_DONTSHOW= "find.iphone13.dlg.dontshow";

    /**
     * Choose app language
     */
    public static final String APP_LANGUAGE = "app_language";

    /**
     * Installation time
     */
    public static final String InstallationTime = "installation_time";

    /**
     * to know if it's from chat room for bottom navigation tab
     */
    public static final String FROM_CHAT_ROOM = "from_chat_room";

    /**
     * To record whether it takes the user to enter the settings TAB for bottom navigation tab
     */
    public static final String FROM_SETTINGS_TAB = "from_settings_tab";

    /**
     * To record whether privacy takes the user to enter the settings TAB for Find phone
     */
    public static final String LOCATE_PRIVACY_SETTINGS_TAB = "locate_privacy_settings_tab";

    /**
     * To record whether it takes the user to enter the chat room for Find phone
     */
    public static final String LOCATE_PRIVACY_CHAT_ROOM = "locate_privacy_chat_room";

    /**
     * FCM
     */
    public static final String NotificationHash = "notification_hash";

    /**
     * Local storage for contact list
     */
    public static final String PURCHASE_LIST = "purchase_list";
    /**
     * The key value is singular, "pending_purchase", while the constant name is plural.
     */
    public static final String PENDING_PURCHASES = "pending_purchase";
    public static final String FRIEND_LIST = "friend_list";
    /**
     * Each cached list has its own timestamp key. Rename a list key and its timestamp key
     * together, or they stop describing the same data.
     */
    public static final String FRIEND_LIST_TIMESTAMP = "friend_list_timestamp";
    public static final String CHAT_LIST = "chat_list";
    public static final String CHAT_LIST_TIMESTAMP = "chat_list_timestamp";
    public static final String MESSAGE_LIST = "message_list";

    /**
     * Local storage for child table
     */
    public static final String USER_LIST_TIME = "user_list_time";
    /**
     * The child list timestamp ends in "_timestamp", but the user list key above ends in "_time".
     * Keys are matched exactly.
     */
    public static final String CHILD_LIST_TIMESTAMP = "child_list_timestamp";
    public static final String CHILD_LIST = "child_list";

    /**
     * local storage child table
     */
    public static final String CHILD_CHAT_LIST = "child_chat_list";
    public static final String CHILD_CHAT_LIST_TIMESTAMP = "child_chat_list_timestamp";

    /**
     * Local storage for Locate Phone
     */
    public static final String LOCATIONS = "locations";

    /**
     * Video Call server url
     */
    public static final String VIDEO_CALL_SERVER = "video_call_server";
}
