/*
 * Issues the schedule requests (list, single lookup, create, update, delete and named actions)
 * through one lazily built shared client. Every method follows the same order: build query params
 * or a UTF-8 JSON body, apply any system proxy, call startRequest, then send an asynchronous get
 * or post carrying the account header. The anonymous JsonHttpResponseHandler runs the class-level
 * onFinish when the request ends and passes a JSON-object success to the caller's ApiCallBacks
 * under that method's ApiConstant code. Either failure form goes to the inherited onFailure under
 * the same code, so callback sees only successes.
 */
package com.garrirex.messenger.Api;

import android.content.Context;
import android.os.Build;

import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiScheduleCallback extends ApiDefaultCallback {
    public static final String TAG = ApiScheduleCallback.class.getSimpleName();
    /**
     * Singleton shared by all schedule requests; getInstance creates and configures it once.
     */
    public static ApiScheduleCallback mInstance = null;

    /**
     * Settings apply only when the instance is first built: redirects on,
     * setMaxRetriesAndTimeout(1, 3000), and a user agent of "Android " plus the OS release.
     */
    public static ApiScheduleCallback getInstance(){
        if (mInstance == null) {
            mInstance = new ApiScheduleCallback();
            mInstance.setEnableRedirects(true);
            mInstance.setMaxRetriesAndTimeout(1, 3000);
            mInstance.setUserAgent("Android " + android.os.Build.VERSION.RELEASE);
        }
        return mInstance;
    }

    /**
     * Uses the http.proxyHost and http.proxyPort system properties only when the host is non-empty
     * and the port is positive. An absent port is read as -1 and skipped, while a non-numeric one
     * makes Integer.parseInt throw before any request starts.
     */
    private void setProxy(Context context) {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        if (proxyPort == null) {
            proxyPort = "-1";
        }

        int iProxyPort = Integer.parseInt(proxyPort);
        if (!TextUtils.isEmpty(proxyHost) && iProxyPort > 0) {
            setProxy(proxyHost, iProxyPort);
        }
    }

    /**
     * Lists schedules for one child starting at date. RequestParams stores the long as its decimal
     * text, so targetId "c1" and date 12345 give the query child=c1&startingFrom=12345.
     */
    public void getScheduleList(final Context context, String targetId, long date, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/schedule/list";

        RequestParams params = new RequestParams();
        params.put("child", targetId);
        params.put("startingFrom", date);

        setProxy(context);

        // startRequest runs before the request is queued, and the handler's onFinish calls the
        // class-level onFinish after either outcome, so each call is bracketed by the pair.
        startRequest(context);

        get(context, API_URL, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            // Calls the class-level onFinish first, then the library's own finish handling.
            @Override
            public void onFinish() {
                ApiScheduleCallback.this.onFinish();
                super.onFinish();
            }

            // Only the JSONObject overload is overridden, so a success body that parses as a JSON
            // array is not passed to callback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Code GET_SCHEDULE_LIST is shared with both failure overloads below.
                callback.onSuccess(ApiConstant.GET_SCHEDULE_LIST, response);
            }

            // Handles failure bodies that do not parse as a JSON object and forwards the raw text.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiScheduleCallback.this.onFailure(ApiConstant.GET_SCHEDULE_LIST, errorResponse, context);
            }

            // Handles failure bodies that parse as a JSON object.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiScheduleCallback.this.onFailure(ApiConstant.GET_SCHEDULE_LIST, errorResponse, context);
            }
        });
    }

    /**
     * Sends scheduleId as a query parameter and reports under code GET_SCHEDULE_FROM_ID.
     */
    public void getScheduleFromID(final Context context, String scheduleId, final ApiCallBacks callback) {
        // The id travels only in the query string, so scheduleId "s1" requests
        // .../schedule/info?scheduleId=s1.
        final String API_URL = "https://api.example/api/schedule/info";

        RequestParams params = new RequestParams();
        params.put("scheduleId", scheduleId);

        setProxy(context);

        startRequest(context);

        get(context, API_URL, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiScheduleCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.GET_SCHEDULE_FROM_ID, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiScheduleCallback.this.onFailure(ApiConstant.GET_SCHEDULE_FROM_ID, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiScheduleCallback.this.onFailure(ApiConstant.GET_SCHEDULE_FROM_ID, errorResponse, context);
            }
        });
    }

    /**
     * Creates a schedule and renames fields on the way. childId goes under "child", option under
     * "alert", description under "title", memo under "notice" and resendOption under "voice",
     * while repeat and date keep their names. A null memo or description drops its key, since
     * JSONObject.put removes the mapping for null.
     */
    public void postCreateNewSchedule(final Context context, String childId, int option, int repeat, long date, String description, JSONArray memo, int resendOption, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/schedule/create";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("child", childId);
            jobj.put("alert", option);
            jobj.put("repeat", repeat);
            jobj.put("date", date);
            jobj.put("title", description);
            jobj.put("notice",memo);
            jobj.put("voice",resendOption);
        } catch (JSONException e) {
            // A failed put only prints a stack trace; the body is still sent with the keys added
            // before it.
            e.printStackTrace();
        }
        // The JSON text is encoded as UTF-8, and post supplies the application/json content type
        // separately.
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiScheduleCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_CREATE_NEW_SCHEDULE, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_CREATE_NEW_SCHEDULE, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_CREATE_NEW_SCHEDULE, errorResponse, context);
            }
        });
    }

    /**
     * Updates one schedule. The id goes under "schedule", with the same alert, title and voice
     * renaming as creation. The callback parameter comes before deleteMemo, unlike the other
     * methods where it is last, so callers must pass arguments in that order.
     */
    public void postUpdateSchedule(final Context context, String scheduleId, int option, int repeat, long date, String description, JSONArray memo, int resendOption, final ApiCallBacks callback, JSONArray deleteMemo) {
        final String API_URL = "https://api.example/api/schedule/update";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("schedule", scheduleId);
            jobj.put("alert", option);
            jobj.put("repeat", repeat);
            jobj.put("date", date);
            jobj.put("title", description);
            jobj.put("voice", resendOption);

            // Notes travel as two separate arrays, additions under "add_notice" and removals under
            // "remove_notice". A null array drops its key.
            jobj.put("add_notice", memo);
            jobj.put("remove_notice", deleteMemo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiScheduleCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_UPDATE_SCHEDULE, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_UPDATE_SCHEDULE, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_UPDATE_SCHEDULE, errorResponse, context);
            }
        });
    }

    /**
     * Sends the schedule id and the date together in a JSON body, reporting under code
     * POST_DELETE_SCHEDULE.
     */
    public void postDeleteSchedule(final Context context, String scheduleId, long date, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/schedule/delete";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("schedule", scheduleId);
            // The date goes beside the id, so id "s1" and date 12345 give
            // {"schedule":"s1","date":12345}.
            jobj.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiScheduleCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_DELETE_SCHEDULE, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_DELETE_SCHEDULE, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_DELETE_SCHEDULE, errorResponse, context);
            }
        });
    }

    /**
     * Posts to a path chosen by action, with scheduleId in the query string and roomId in the JSON
     * body. Both strings are concatenated as given, so they must already be URL-safe; action
     * "start" and id "s1" give .../schedule/start?scheduleId=s1.
     */
    public void postScheduleAction(final Context context, String roomId, String scheduleId, String action, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/schedule/" + action + "?scheduleId=" + scheduleId;

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiScheduleCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Code POST_SCHEDULE_ACTION is shared by every action value, so the receiver cannot
                // tell actions apart by code alone.
                callback.onSuccess(ApiConstant.POST_SCHEDULE_ACTION, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_SCHEDULE_ACTION, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiScheduleCallback.this.onFailure(ApiConstant.POST_SCHEDULE_ACTION, errorResponse, context);
            }
        });
    }
}
