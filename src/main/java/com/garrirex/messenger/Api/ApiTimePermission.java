/*
 * Issues location-permission requests: listing, reading and toggling one child-target permission,
 * and creating, updating and deleting timed permissions. Each method builds query params or a
 * UTF-8 JSON body, applies any system proxy, calls startRequest, then sends an asynchronous get or
 * post with the account header through a lazily built shared client. The anonymous
 * JsonHttpResponseHandler runs the class-level onFinish, passes JSON-object successes to the
 * caller's ApiCallBacks, and sends failures to the inherited onFailure under the method's
 * ApiConstant code. postUpdateLocationPermission and postUpdateTimePermission also pass failures
 * on to callback.
 */
package com.garrirex.messenger.Api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTimePermission extends ApiDefaultCallback {
    public static final String TAG = ApiTimePermission.class.getSimpleName();
    /**
     * Singleton shared by all permission requests; getInstance builds and configures it once.
     */
    public static ApiTimePermission mInstance = null;

    /**
     * Configuration runs only on creation: redirects on, setMaxRetriesAndTimeout(1, 3000), and a
     * user agent built from Build.VERSION.RELEASE.
     */
    public static ApiTimePermission getInstance(){
        if (mInstance == null) {
            mInstance = new ApiTimePermission();
            mInstance.setEnableRedirects(true);
            mInstance.setMaxRetriesAndTimeout(1, 3000);
            mInstance.setUserAgent("Android " + Build.VERSION.RELEASE);
        }
        return mInstance;
    }

    /**
     * Reads http.proxyHost and http.proxyPort on every request, and a proxy is set only for a
     * non-empty host and a positive port. An absent port is treated as -1 and ignored, while a
     * non-numeric one throws from Integer.parseInt.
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
     * Lists permissions for a child, optionally narrowed to one target. An empty or null targetId
     * omits the target parameter, so chlID "c1" with targetId "" sends only child=c1.
     */
    public void getPermissionList(final Context context, String chlID, String targetId, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/permission/location/list";

        RequestParams params = new RequestParams();
        params.put("child", chlID);
        if (!android.text.TextUtils.isEmpty(targetId))
            params.put("target", targetId);

        setProxy(context);

        // startRequest precedes every request, and the handler's onFinish calls the class-level
        // onFinish after either outcome, so the pair brackets each call.
        startRequest(context);

        get(context, API_URL, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiTimePermission.this.onFinish();
                super.onFinish();
            }

            // Only JSONObject successes are forwarded; a body that parses as a JSON array does not
            // reach callback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Code GET_TIME_PERMISSION_LIST is shared with both failure overloads.
                callback.onSuccess(ApiConstant.GET_TIME_PERMISSION_LIST, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiTimePermission.this.onFailure(ApiConstant.GET_TIME_PERMISSION_LIST, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiTimePermission.this.onFailure(ApiConstant.GET_TIME_PERMISSION_LIST, errorResponse, context);
            }
        });
    }

    public void getLocationPermission(final Context context, @Nonnull String childId, @Nonnull String targetId, final ApiCallBacks callback) {
        Log.d(TAG, String.format("getLocationPermission, childId:%s, targetId:%s", childId, targetId));
        final String API_URL = "https://api.example/api/permission/location";

        RequestParams params = new RequestParams();
        params.put("child", childId);
        if (!android.text.TextUtils.isEmpty(targetId))
            params.put("target", targetId);

        setProxy(context);

        startRequest(context);

        get(context, API_URL, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiTimePermission.this.onFinish();
                super.onFinish();
            }

            // callback runs before the response is logged, so the log line appears after the
            // caller's handling.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.GET_LOCATION_PERMISSION, response);
                Log.d(TAG, String.format("onSuccess:%s", response.toString()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiTimePermission.this.onFailure(ApiConstant.GET_LOCATION_PERMISSION, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiTimePermission.this.onFailure(ApiConstant.GET_LOCATION_PERMISSION, errorResponse, context);
            }
        });
    }

    /**
     * Turns one child-target permission on or off by posting to the same path the GET reads. Ids
     * "c1" and "t1" with active=true give {"child":"c1","target":"t1","active":true}.
     */
    public void postUpdateLocationPermission(final Context context, @Nonnull String childId, @Nonnull String targetId, boolean active, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/permission/location";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("child", childId);
            jobj.put("target", targetId);
            jobj.put("active", active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiTimePermission.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Code POST_UPDATE_LOCATION_PERMISSION is used for success and both failures of
                // this update.
                callback.onSuccess(ApiConstant.POST_UPDATE_LOCATION_PERMISSION, response);
            }

            // Reports the failure twice, first to the inherited onFailure and then to callback,
            // both with the same code and raw text. Callers therefore see failures here, unlike
            // with the getters.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_UPDATE_LOCATION_PERMISSION, errorResponse, context);
                callback.onFailure(ApiConstant.POST_UPDATE_LOCATION_PERMISSION, errorResponse, context);
            }

            // Makes the same double report for failure bodies that parse as a JSON object.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_UPDATE_LOCATION_PERMISSION, errorResponse, context);
                callback.onFailure(ApiConstant.POST_UPDATE_LOCATION_PERMISSION, errorResponse, context);
            }
        });
    }

    /**
     * Creates a timed permission. chlID goes under "child", targetId under "target", end under
     * "continue" and offsetMin under "offset", while repeat, begin and active keep their names.
     * With begin 100, end 200 and offsetMin 540, the body holds
     * "begin":100,"continue":200,"offset":540.
     */
    public void postNewTimePermission(final Context context, String chlID, String targetId, int repeat, long begin, long end, boolean active, int offsetMin, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/permission/location/create";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("child", chlID);
            jobj.put("target", targetId);
            jobj.put("repeat", repeat);
            jobj.put("begin", begin);
            jobj.put("continue", end);
            jobj.put("active", active);
            jobj.put("offset", offsetMin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        // Failures go only to the class-level onFailure with code POST_NEW_TIME_PERMISSION. The
        // caller's callback is called only on success.
        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiTimePermission.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_NEW_TIME_PERMISSION, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_NEW_TIME_PERMISSION, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_NEW_TIME_PERMISSION, errorResponse, context);
            }
        });
    }

    /**
     * Updates a timed permission by id with the same fields as creation minus child and target;
     * end again goes under "continue". Failures reach both the inherited onFailure and callback.
     */
    public void postUpdateTimePermission(final Context context, String permissionID, int repeat, long begin, long end, boolean active, int offsetMin, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/permission/location/update";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("id", permissionID);
            jobj.put("repeat", repeat);
            jobj.put("begin", begin);
            jobj.put("continue", end);
            jobj.put("active", active);
            jobj.put("offset", offsetMin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiTimePermission.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_UPDATE_TIME_PERMISSION, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_UPDATE_TIME_PERMISSION, errorResponse, context);
                callback.onFailure(ApiConstant.POST_UPDATE_TIME_PERMISSION, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_UPDATE_TIME_PERMISSION, errorResponse, context);
                callback.onFailure(ApiConstant.POST_UPDATE_TIME_PERMISSION, errorResponse, context);
            }
        });
    }

    /**
     * Sends only the id, posting to the destroy path and reporting under code
     * POST_DELETE_TIME_PERMISSION.
     */
    public void postDeleteTimePermission(final Context context, String permissionID, final ApiCallBacks callback) {
        // The body is only {"id": permissionID}, such as {"id":"p1"}; a null id leaves an empty
        // object.
        final String API_URL = "https://api.example/api/permission/location/destroy";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("id", permissionID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiTimePermission.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_DELETE_TIME_PERMISSION, response);
            }

            // Delete failures go only to the inherited onFailure, so callback is told about
            // success alone.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_DELETE_TIME_PERMISSION, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiTimePermission.this.onFailure(ApiConstant.POST_DELETE_TIME_PERMISSION, errorResponse, context);
            }
        });
    }
}
