/*
 * Turns a failed API call's payload into user feedback. Null means no answer and shows the
 * connect-fail dialog. A JSON object with success false has its message shown as a toast and
 * logged. A string is only logged. An exception's message is parsed as JSON and passed back into
 * this same method.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.widget.Toast;

import com.garrirex.messenger.DialogFragment.ConnectFailDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCallbackHandler {

    private static final String TAG = ApiCallbackHandler.class.getSimpleName();

    public static void handleOnFailure(Context context, Object data) {

        // Null data is treated as no reply at all; any exception thrown while showing the dialog
        // is printed and swallowed, so it never reaches the caller.
        if (data == null) {

            try {

                ConnectFailDialog.getConnectFailDialog().show(context);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // An object whose "success" key is missing counts as successful and is ignored; for
            // {"success":false,"message":"x"} the toast shows "x".
            if (data instanceof JSONObject) {

                JSONObject message = (JSONObject) data;

                //if success is false, show error message.
                if (!message.optBoolean("success", true)) {

                    //check has value
                    if (message.has("message")) {

                        String err = message.optString("message", "");
                        Toast.makeText(context.getApplicationContext(), err, Toast.LENGTH_SHORT).show();

                        android.util.Log.e(TAG, "error data: " + data.toString());
                    }

                }

            } else if (data instanceof String) {

                String err = (String) data;
                android.util.Log.e(TAG, "error data: " + err);

            } else if (data instanceof Exception) {

                //a rejected promise carries the server's JSON error as its message; any other
                //message means no usable answer, shown as a failed connection.
                String err = ((Exception) data).getMessage();
                try {
                    // The recursion goes at most one level deep, because the new argument is
                    // either null or a JSONObject, never another Exception.
                    handleOnFailure(context, err == null ? null : new JSONObject(err));
                } catch (JSONException e) {
                    handleOnFailure(context, null);
                }
            }
        }


    }

}
