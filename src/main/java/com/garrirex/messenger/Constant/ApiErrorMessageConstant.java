/*
 * Gathers string error identifiers as constants, each value a camelCase token such as
 * "wrongPassword". A comparison with String.equals is exact and case-sensitive, so what matters is
 * the value, not the constant's name. Several names do not spell out their values. For example,
 * FRIEND_NO_TEXIST holds "friendNotExist" and INVALID_TIME_ZONE_ID holds "invalidTimezoneId". Any
 * code matching on these must use the constant or copy the value exactly.
 */
package com.garrirex.messenger.Constant;

public class ApiErrorMessageConstant {
    public static final String TAG = ApiErrorMessageConstant.class.getSimpleName();

    public static final String AUTHENTICATE_ERROR = "authenticateError";
    public static final String VERIFY_ERROR = "verifyError";
    public static final String VERIFY_FAIL = "verifyFail";
    public static final String LOGIN_ERROR = "loginError";
    public static final String WRONG_PASSWORD = "wrongPassword";
    public static final String ACCOUNT_NOT_EXIST = "accountNotExist";
    /**
     * The value is "emailAndFbidLose", with "Fbid" as one word, unlike the constant name's split.
     */
    public static final String EMAIL_AND_FB_ID_LOSE = "emailAndFbidLose";
    public static final String EMAIL_ALREADY_REGISTERED = "emailAlreadyRegistered";
    public static final String FILE_ERROR = "fileError";
    public static final String FILE_TYPE_ERROR = "fileTypeError";
    public static final String VERIFY_CODE_ERROR = "verifyCodeError";
    public static final String TIME_ERROR = "timeError";
    public static final String YOU_CANNOT_ADD_YOURSELF_FRIEND = "youCannotAddYourselfFriend";
    /**
     * The name reads NO_TEXIST, but the value is "friendNotExist".
     */
    public static final String FRIEND_NO_TEXIST = "friendNotExist";
    public static final String FRIEND_CONFIRMED = "friendConfirmed";
    public static final String ONLY_INVITER_CAN_CANCEL_FRIEND = "onlyInviterCanCancelFriend";
    /**
     * The value's spelling is part of the identifier and must stay exactly as written to keep
     * matching.
     */
    public static final String USER_INFOMATION_LOSE = "userInfomationLose";
    public static final String NOT_A_CHILD_ACCOUNT = "notAChildAccount";
    public static final String NO_ACCOUNT = "noAccount";
    public static final String DUPLICATE_EMAIL = "duplicateEmail";
    public static final String UNEXPECTED_VALUE = "unexpectedValue";
    public static final String ACCOUNT_USED = "accountUsed";
    public static final String FRIEND_EXIST = "friendExist";
    public static final String RELATION_EXISTED = "relationExisted";
    public static final String PARENT_ACCOUNT_NOT_FOUND = "parentAccountNotFound";
    public static final String WRONG_CHILD_ACCESS = "wrongChildAccess";
    public static final String NO_PERMISSION_TO_DELETE_EVENT = "noPermissionToDeleteEvent";
    public static final String PARAMETER_NOT_FOUND = "parameterNotFound";
    public static final String SERVICE_ERROR = "serviceError";
    public static final String NOT_GROUP_TYPE = "notGroupType";
    public static final String USER_IS_IN_ROOM = "userIsInRoom";
    public static final String DATA_EXISTED = "dataExisted";
    public static final String VIOLATE_RULES = "violateRules";
    public static final String DATABASE_ERROR = "databaseError";
    public static final String DATA_NOT_EXIST = "dataNotExist";
    public static final String USER_IS_NOT_IN_ROOM = "userIsNotInRoom";
    public static final String SERVER_ERROR = "serverError";
    public static final String COMMAND_INVALID = "commandInvalid";
    public static final String APPLE_SIGN_IN_VALIDATION_FAILED = "appleSignInValidationFailed";
    public static final String UNKNOWN_ERROR = "unknownError";
    /**
     * The value writes "Timezone" as one word, unlike the constant name.
     */
    public static final String INVALID_TIME_ZONE_ID = "invalidTimezoneId";
    public static final String EMAIL_EXISTED = "emailExisted";
    public static final String ACTION_NOT_AVAILABLE = "actionNotAvailable";
    public static final String UNAUTHORIZED = "unauthorized";
    public static final String ROOM_NOT_EXIST =  "roomNotExist";
    public static final String YOU_ARE_NOT_A_MEMBER_OF_THIS_ROOM = "youAreNotAMemberOfThisRoom";
    public static final String USER_NOT_EXIST = "userNotExist";
}
