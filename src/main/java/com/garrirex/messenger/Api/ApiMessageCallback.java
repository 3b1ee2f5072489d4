/*
 * Issues the notification-settings and chat-notification requests through one lazily built shared
 * client. Each method builds a URL plus query params or a UTF-8 JSON body, applies any system
 * proxy, calls startRequest, then sends an asynchronous get or post with the account header. An
 * anonymous JsonHttpResponseHandler runs the class-level onFinish and maps the outcome to one
 * ApiConstant code. JSON-object successes go to the caller's ApiCallBacks, and failures go to the
 * inherited onFailure.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessageCallback extends ApiDefaultCallback {
    public static final String TAG = ApiMessageCallback.class.getSimpleName();
    /**
     * Shared instance, filled on the first getInstance call; every request method runs on it, so
     * its client settings apply to all of them.
     */
    public static ApiMessageCallback mInstance = null;

    /**
     * Configures the client only when it is created: redirects on, setMaxRetriesAndTimeout(1,
     * 3000), and a user agent of "Android " followed by Build.VERSION.RELEASE. Later calls return
     * the same object without reapplying anything.
     */
    public static ApiMessageCallback getInstance() {
        if (mInstance == null) {
            mInstance = new ApiMessageCallback();
            mInstance.setEnableRedirects(true);
            mInstance.setMaxRetriesAndTimeout(1, 3000);
            mInstance.setUserAgent("Android " + android.os.Build.VERSION.RELEASE);
        }
        return mInstance;
    }

    /**
     * Applies the JVM-wide http.proxyHost and http.proxyPort properties only when the host is
     * non-empty and the port is positive. A missing port becomes -1, so no proxy is set, while a
     * non-numeric port makes Integer.parseInt throw before the request starts. No branch here
     * clears a proxy.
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
     * deviceId is appended to the path as given and the params object stays empty, so "abc"
     * requests .../settings/abc.
     */
    public void getMessageNotification(final Context context, String deviceId, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/notifications/settings/" + deviceId;

        RequestParams params = new RequestParams();

        setProxy(context);

        startRequest(context);

        get(context, API_URL, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiMessageCallback.this.onFinish();
                super.onFinish();
            }

            // Only the JSONObject form is overridden, so a success body that parses as a JSON
            // array never reaches callback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Code GET_MESSAGE_NOTIFICATION is used on success and on both failure paths. Keep
                // them equal so the receiver can tie any outcome to this request.
                callback.onSuccess(ApiConstant.GET_MESSAGE_NOTIFICATION, response);
            }

            // Receives failures whose body is not a JSON object and forwards the raw text.
            // Failures go to the inherited onFailure, never to callback.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiMessageCallback.this.onFailure(ApiConstant.GET_MESSAGE_NOTIFICATION, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiMessageCallback.this.onFailure(ApiConstant.GET_MESSAGE_NOTIFICATION, errorResponse, context);
            }
        });
    }

    /**
     * Posts {"value": send} to the device's /switch path; send=false gives the body
     * {"value":false}.
     */
    public void postUpdateMessageNotification(final Context context, String deviceId, boolean send, final ApiCallBacks callback) {
        final String API_URL = "https://api.example/api/notifications/settings/" + deviceId + "/switch";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("value", send);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiMessageCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_UPDATE_MESSAGE_NOTIFY, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ApiMessageCallback.this.onFailure(ApiConstant.POST_UPDATE_MESSAGE_NOTIFY, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                ApiMessageCallback.this.onFailure(ApiConstant.POST_UPDATE_MESSAGE_NOTIFY, errorResponse, context);
            }
        });
    }

    /**
     * Takes no callback and overrides only onFinish, so the outcome reaches neither an
     * ApiCallBacks nor the inherited onFailure. Type is always "chat". A null argument drops its
     * key, because JSONObject.put removes the mapping for a null value.
     */
    public void postMessageNotification(final Context context, String targetId, String subType, String text, String messageId) {
        final String API_URL = "https://api.example/api/notifications";

        JSONObject jobj = new JSONObject(); //envelope
        try {
            jobj.put("targetId", targetId);
            jobj.put("type", "chat");
            jobj.put("subType", subType);
            jobj.put("text", text);
            jobj.put("messageId", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jobj.toString(), "utf-8");

        setProxy(context);

        startRequest(context);

        post(context, API_URL, getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiMessageCallback.this.onFinish();
                super.onFinish();
            }
        });
    }
}
