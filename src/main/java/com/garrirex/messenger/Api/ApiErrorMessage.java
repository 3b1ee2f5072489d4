/*
 * Turns an errorType code from a failed server reply into the string resource shown to the user,
 * with 0 meaning the code is not known. ApiDefaultCallback.onFailure uses it, and when it gets 0
 * it falls back to the reply's message field.
 */
package com.garrirex.messenger.Api;

import com.garrirex.messenger.R;

public class ApiErrorMessage {

    /**
     * Matching is exact and case-sensitive, so "AccountUsed" returns 0. A null code throws
     * NullPointerException from the string switch. onFailure passes the result of optString, which
     * is never null.
     */
    public static int getErrorMsg(String apiErrorCode){

        // 0 works as the not-found marker because generated Android resource ids are never 0.
        int resId = 0;
        switch (apiErrorCode)
        {
            case "accountNotExist":
                resId =  R.string.error_accountNotExist;
                break;
            case "accountUsed":
                resId =  R.string.error_accountUsed;
                break;
            case "duplicateEmail":
                resId =  R.string.error_duplicateEmail;
                break;
            case "wrongPassword":
                resId =  R.string.error_wrongPassword;
                break;
            case "emailExisted":
                resId =  R.string.error_emailExisted;
                break;
            case "verifyFail":
                resId =  R.string.error_verifyFail;
                break;
            case "timeError":
                resId =  R.string.error_timeError;
                break;
            case "authenticateError":
                resId =  R.string.error_authenticateError;
                break;
            case "verifyError":
                resId =  R.string.error_verifyError;
                break;
            case "loginError":
                resId =  R.string.error_loginError;
                break;
            case "verifyCodeError":
                resId =  R.string.error_verifyCodeError;
                break;
            case "friendExist":
                resId =  R.string.error_friendExist;
                break;
            case "parentAccountNotFound":
                resId =  R.string.error_parentAccountNotFound;
                break;
            case "relationExisted":
                resId =  R.string.error_relationExisted;
                break;
            case "noPermissionToDeleteEvent":
                resId = R.string.error_noPermissionToDeleteEvent;
                break;
            case "emailAlreadyRegistered":
                resId = R.string.error_emailAlreadyRegistered;
                break;
            case "noAccount":
                resId = R.string.error_noAccount;
                break;
            case "onlyInviterCanCancelFriend":
                resId = R.string.error_onlyInviterCanCancelFriend;
                break;
            case "invalidTimezoneId":
                resId = R.string.error_invalidTimezoneId;
                break;
            case "appleSignInValidationFailed":
                resId = R.string.error_appleSignInValidationFailed;
                break;
            case "youCannotAddYourselfFriend":
                resId = R.string.error_youCannotAddYourselfFriend;
                break;
            case "notAChildAccount":
                resId = R.string.error_notAChildAccount;
                break;
        }
        // Each case ends with break, so one id is chosen at most; a code that matches no case
        // keeps the initial 0.
        return resId;
    }
}
