/*
 * Holds app-wide shared values: string keys, a set of avatar addresses, role names with their int
 * codes, schedule status codes and action strings, a four-value color enum, and three nested
 * groups for notification handling. The nested groups chain together. A server notification's data
 * is read under the NotificationDataKeys names, and its action field is compared with
 * NotificationActionValues. Most of those values have a NotificationIntentAction string with the
 * same stem plus an _action suffix.
 */
package com.garrirex.messenger.Constant;

public class Constant {
    /**
     * Class.getSimpleName returns the bare class name, so this is "Constant", without the package.
     */
    public static final String TAG = Constant.class.getSimpleName();

    /**
     * FCM
     */
    public static final String AUTH_KEY = "YOUR_FCM_SERVER_KEY";

    public static final String DEVICE_LIST = "device_list";
    public static final String DEVICE_PRODUCT_NAME_LIST = "device_product_name_list";
    public static final String IMPORT_CONTACT = "ImportContact";
    public static final String LOCATE_PHONE = "locate_phone";
    /**
     * Eight avatar addresses in the order fox, panda, penguin, elephant, cat, dog, tiger, monkey.
     * StickerConstant ids run monkey 104, tiger 105, dog 106, cat 107, so the last four are in
     * reverse order here, and an index into this array is not a sticker id minus 100.
     */
    public static final String[] FENNEC_FAMILY_PHOTO = {
            "https://assets.example/avatar/profile_fox.jpg",
            "https://assets.example/avatar/profile_panda.jpg",
            "https://assets.example/avatar/profile_penguin.jpg",
            "https://assets.example/avatar/profile_elephant.jpg",
            "https://assets.example/avatar/profile_cat.jpg",
            "https://assets.example/avatar/profile_dog.jpg",
            "https://assets.example/avatar/profile_tiger.jpg",
            "https://assets.example/avatar/profile_monkey.jpg"
    };
    /**
     * The super manager role is stored as the string "master", not as a value that matches the
     * constant name.
     */
    public static final String CAREGIVER = "caregiver";
    public static final String MANAGER = "manager";
    public static final String SUPER_MANAGER = "master";
    /**
     * Role codes are 1000 for manager, 1001 for caregiver and 1002 for super manager.
     */
    public static final int TYPE_ROLE_MANAGER = 1000;
    public static final int TYPE_ROLE_CAREGIVER = 1001;
    public static final int TYPE_ROLE_SUPER_MANAGER = 1002;
    /**
     * Shares the value 1000 with TYPE_ROLE_MANAGER, so the two cannot be told apart by value
     * alone.
     */
    public static final int REQUEST_BIND_WATCH = 1000;
    public static final String COLOR = "color";
    /**
     * Schedule statuses are the integers 1 to 5, and 0 is not among them, so an int left at its
     * default of 0 matches no status.
     */
    public static final int SCHEDULE_STATUS_NORMAL = 1;
    public static final int SCHEDULE_STATUS_DELETE = 2;
    public static final int SCHEDULE_STATUS_PENDING = 3;
    public static final int SCHEDULE_STATUS_REJECT = 4;
    public static final int SCHEDULE_STATUS_CANCEL = 5;
    public static final String SCHEDULE_ACTION_ACCEPT = "accept";
    public static final String SCHEDULE_ACTION_REJECT = "reject";
    public static final String SCHEDULE_ACTION_CANCEL = "cancel";

    /**
     * Ordinals follow declaration order, FEN_RED being 0 and FEN_BLUE 3, so reordering these
     * entries changes every ordinal.
     */
    public enum FenColor {
        FEN_RED,
        FEN_YELLOW,
        FEN_GREEN,
        FEN_BLUE
    }

    /**
     * notification data keys from server
     */
    public static class NotificationDataKeys {
        /**
         * Keys are matched exactly as written. childId, roomId and timezoneId are camelCase, while
         * IntentConstant.TIMEZONE_ID is timezone_id, a different string.
         */
        public static final String Action = "action";
        public static final String ChildID = "childId";
        public static final String RoomID = "roomId";
        public static final String RoomName = "roomName";
        public static final String Schedule = "schedule";
        public static final String TimezoneId = "timezoneId";
        public static final String Date = "date";
    }

    /**
     * notification action values from server
     */
    public static class NotificationActionValues {
        /**
         * Chat and ChangeRoomName are the two values with no counterpart in
         * NotificationIntentAction; each of the other seven has one.
         */
        public static final String Chat = "chat";
        public static final String BeCaregiver = "becaregiver";
        public static final String BeManager = "bemanager";
        public static final String ChangeRoomName = "changeRoomName";
        public static final String ChildAcceptSchedule = "childAcceptSchedule";
        public static final String AcceptSchedule = "acceptSchedule";
        public static final String CreateSchedule = "createSchedule";
        public static final String Eventreminder = "eventreminder";
        public static final String Eventalsoreminder = "eventalsoreminder";
    }

    /**
     * notification action: to tell the fcm receiver to do what
     */
    public static class NotificationIntentAction {
        /**
         * Each value is a NotificationActionValues string plus _action, so acceptSchedule becomes
         * acceptSchedule_action and eventreminder becomes eventreminder_action.
         */
        public static final String BeCaregiverAction = "becaregiver_action";
        public static final String BeManagerAction = "bemanager_action";
        public static final String ChildAcceptScheduleAction = "childAcceptSchedule_action";
        public static final String AcceptScheduleAction =  "acceptSchedule_action";
        public static final String CreateScheduleAction =  "createSchedule_action";
        public static final String EventreminderAction = "eventreminder_action";
        public static final String EventalsoreminderAction = "eventalsoreminder_action";
    }

}
