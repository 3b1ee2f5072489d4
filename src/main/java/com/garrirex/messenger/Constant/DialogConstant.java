/*
 * Gives each dialog or popup a string identifier, grouped under comments by the screen or feature
 * it belongs to. The class has only static final String fields initialised with literals, so every
 * value is a compile-time constant that can serve as a switch case label. Every value in the class
 * is distinct, so each string maps back to exactly one constant, and a new entry needs a value not
 * already used here. Values compare as exact strings, so case, spaces and prefixes all matter.
 */
package com.garrirex.messenger.Constant;

public class DialogConstant {
    /**
     * Evaluates to "DialogConstant", the bare class name without the package.
     */
    public static final String TAG = DialogConstant.class.getSimpleName();

    /**
     * Some values carry a dialog_ prefix and others do not, so that prefix cannot tell these
     * identifiers apart from other strings. Match each one against its full value.
     */
    public static final String DIALOG_LOCATE_CHILD_DENY= "dialog_locate_child_deny";
    public static final String DIALOG_LOCATE_PRIVACY = "dialog_locate_privacy";
    public static final String DIALOG_PERMISSION_DENIED = "permission_denied";
    public static final String DIALOG_CHANGE_TIME_ZONE = "dialog_change_time_zone";

    public static final String DIALOG_NO_ACTION = "no_action";
    public static final String DIALOG_TURN_ON_NOTIFICATION = "turn_on_notification";
    public static final String DIALOG_REGISTER_FINISH = "register_finish";
    //Login Alter
    public static final String DIALOG_PASSWORD_NOT_MATCH = "password_not_match";
    public static final String DIALOG_ERROR_PASSWORD = "error_password";
    public static final String DIALOG_AGE_NOTIFY = "age_notify";
    public static final String DIALOG_SIGN_IN_HERE = "sign_in_here";

    /**
     * Register Page
     */
    public static final String DIALOG_EMAIL_NOTIFY = "email_notify";
    public static final String DIALOG_NICKNAME_NOTIFY = "nickname_notify";
    public static final String DIALOG_ACCOUNT_IS_USED = "account_is_used";
    /**
     * Setting
     */
    public static final String DIALOG_PRIVACY_POLICY_NOT_AGREED = "dialog_privacy_policy_not_agreed";
    public static final String DIALOG_CHANGE_PSD = "change_psd";
    public static final String DIALOG_DELETE_CHILD_ACCOUNT= "delete_child_account";
    public static final String DIALOG_DELETE_FRIEND_REJECT = "delete_friend_reject";
    public static final String DIALOG_REMOVE_CHILD_WATCH = "remove_child_watch";
    public static final String DIALOG_REPLACE_CHILD_WATCH = "replace_child_watch";
    public static final String DIALOG_UNLOCK_CODE_INCORRECT = "unlock_code_incorrect";
    /**
     * The only value in the class that uses spaces instead of underscores. Any comparison must
     * reproduce "access code difference" exactly, spaces included.
     */
    public static final String DIALOG_DIFFERENCE_ACCESS_CODE = "access code difference";
    /**
     * A separate identifier from DIALOG_DIFFERENCE_ACCESS_CODE, although both concern the access
     * code; the two strings share no form.
     */
    public static final String DIALOG_ACCESS_CODE_NOT_MATCH = "access_code_not_match";
    public static final String DIALOG_ACCOUNT_CONTAINS_SPACE_HINT = "account_contains_space_hint";
    public static final String DIALOG_INSTALL_FENNEC_MESSENGER = "install_fennec_messenger";
    /**
     * Holds the same text as IntentConstant.SWITCH_ACCOUNT, so the string switch_account alone
     * does not show which of the two constants produced it.
     */
    public static final String DIALOG_SWITCH_ACCOUNT = "switch_account";

    /**
     * popup window
     */
    public static final String DIALOG_POP_WINDOW_DELETE_MESSAGE = "delete_message";
    public static final String DIALOG_POP_WINDOW_LEAVE_CHAT = "leave_chat";

    public static final String DIALOG_INVITE_TO_FENNEC = "invite_to_fennec";
    public static final String DIALOG_NOT_ADMIN = "not_admin";
    public static final String DIALOG_INVITE_ROLE = "invite_role";
    public static final String DIALOG_DELETE_ROLE = "delete_role";

    /**
     * Cloud Sync
     */
    public static final String DIALOG_ADD_PHONE_BOOK = "add_phone_book";
    public static final String DIALOG_ADD_PHONE_BOOK_SPECIAL_CHARS = "add_phone_book_special_chars";
    public static final String DIALOG_IMPORT_POME_BOOK = "import_phone_book";
    /**
     * The value is delete_child_phone_book, while the constant name says CONTACT. Searching the
     * value text for that word will not find this field.
     */
    public static final String DIALOG_DELETE_CHILD_CONTACT = "delete_child_phone_book";
    public static final String DIALOG_DELETE_CHILD_FRIEND = "delete_child_friend";
    public static final String DIALOG_DELETE_CHILD_CANNED_MESSAGE = "delete_child_canned_message";
    /**
     * The value is import_friend_phone_book_privacy, although the name says ADD. It differs from
     * DIALOG_IMPORT_FRIEND_PHONE_BOOK's value only by the _privacy suffix, so a prefix match on
     * import_friend_phone_book catches both.
     */
    public static final String DIALOG_ADD_PHONE_BOOK_PRIVACY = "import_friend_phone_book_privacy";
    public static final String DIALOG_IMPORT_FRIEND_PHONE_BOOK = "import_friend_phone_book";
    public static final String DIALOG_IMPORT_FRIEND_SUCCESS = "import_friend_success";

    public static final String DIALOG_CONTACTS_DUPLICATE = "dialog_contacts_duplicate";
    public static final String DIALOG_RECEIVED_FEEDBACK = "dialog_received_feedback";
    public static final String DIALOG_CHILD_COMPLETE = "child_complete";
    public static final String DIALOG_LOGOUT = "logout";
    public static final String DIALOG_DELETE_EVENT = "delete_event";

    /**
     * Bottom navigation tab
     * Continue action after permission granted
     **/
    public static final String DIALOG_OTHER_TURN_OFF_3G = "dialog_other_turn_off_3g";
    /**
     * The other and school groups mirror each other, each having a turn_off_3g id and a
     * restriction turn_on id, four values in all.
     */
    public static final String DIALOG_RESTRICTION_OTHER_TURN_ON = "dialog_restriction_other_turn_on";
    public static final String DIALOG_SCHOOL_TURN_OFF_3G = "dialog_school_turn_off_3g";
    public static final String DIALOG_RESTRICTION_SCHOOL_TURN_ON = "dialog_restriction_school_turn_on";
    public static final String DIALOG_UPDATE_APP = "dialog_update_app";

    /**
     * Rate us
     */
    public static final String DIALOG_RATE_US = "dialog_rate_us";
    /**
     * A second rate-us identifier that differs from dialog_rate_us only by its trailing 2.
     */
    public static final String DIALOG_RATE_US2 = "dialog_rate_us2";

    /**
     * Find watch
     */
    public static final String DIALOG_FIND_WATCH = "dialog_find_watch";

    /**
     * Bluetooth
     */
    public static final String DIALOG_DISCONNECT_WATCH = "dialog_disconnect_watch";

    /**
     * Register mail privacy
     */
    public static final String DIALOG_REGISTER_MAIL_PRIVACY = "dialog_register_mail_privacy";

    /**
     * Permissions and friends
     */
    public static final String DIALOG_GET_SYSTEM_ALERT_WINDOW_PERMISSION = "get_system_alert_window_permission";
    public static final String DIALOG_REMOVE_USER_PERMISSION = "remove_user_permission";
    /**
     * delete_friend is a prefix of DIALOG_DELETE_FRIEND_REJECT's value delete_friend_reject, so
     * only an exact comparison keeps the two apart.
     */
    public static final String DIALOG_DELETE_FRIEND = "delete_friend";
    public static final String DIALOG_LOCATION_PERMISSION_OVERTIME  = "location_permission_overtime";
    public static final String DIALOG_DELETE_LOCATION_PERMISSION = "delete_user_location_permission";
    /**
     * Extends DIALOG_DELETE_LOCATION_PERMISSION's string with _deny. A startsWith test on
     * delete_user_location_permission would match both, while equals matches only one.
     */
    public static final String DIALOG_DELETE_LOCATION_PERMISSION_DENY = "delete_user_location_permission_deny";
    public static final String DIALOG_DELETE_BAN_TIME = "delete_ban_time";
}
