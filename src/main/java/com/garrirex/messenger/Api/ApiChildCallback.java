/*
 * Sends the app's child- and watch-related HTTP requests through one shared client that is created
 * and configured on first use, and hands each result back to the caller. Each public request
 * method builds either query parameters or a UTF-8 JSON body, calls setProxy, and in most cases
 * startRequest. It then issues a GET, POST, PUT or DELETE with the headers from getAccountHeader
 * and an anonymous JsonHttpResponseHandler. Every handler forwards onFinish to this class before
 * the library's own. Where a callback is used, a parsed JSONObject goes to ApiCallBacks and
 * failures go to the inherited onFailure, both tagged with the same ApiConstant id. The proxy and
 * URL-encoding settings live on the single shared instance, so they affect every call.
 */
package com.garrirex.messenger.Api;

import android.content.Context;
import android.os.Build;

import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets its request methods, its client setters, and getAccountHeader, startRequest, onFinish and
 * onFailure from ApiDefaultCallback. Every anonymous handler below calls back into onFinish, and
 * most call back into onFailure, so the handlers and the outer instance share that inherited
 * state.
 */
public class ApiChildCallback extends ApiDefaultCallback {
    /**
     * Simple class name, suitable as a log tag; nothing in the shown methods reads it.
     */
    public static final String TAG = ApiChildCallback.class.getSimpleName();
    /**
     * Stays null until the first getInstance call; after that it holds the one configured instance
     * that all callers share.
     */
    public static ApiChildCallback mInstance = null;

    /**
     * Returns the shared client and creates it lazily. The configuration below runs only when a
     * new instance is built, so redirect, retry and user-agent changes here never reach an
     * instance that already exists.
     */
    public static ApiChildCallback getInstance() {
        if (mInstance == null) {
            mInstance = new ApiChildCallback();
            mInstance.setEnableRedirects(true); // 启用重定向
            // Allows one retry with up to 3000 ms between attempts, so a request reaches its
            // failure handler after at most two tries.
            mInstance.setMaxRetriesAndTimeout(1, 3000);
            // Example: on a device whose Build.VERSION.RELEASE is "14", each request's user agent
            // becomes "Android 14".
            String sAccent = "Android " + Build.VERSION.RELEASE;
            mInstance.setUserAgent(sAccent); // 设置浏览器标识
        }

        return mInstance;
    }

    /**
     * Reads the JVM-wide http.proxyHost and http.proxyPort properties again before each request
     * and passes them to the inherited setProxy only when both are usable. The context argument is
     * not read. Nothing here ever clears a proxy, so a proxy applied by an earlier call is not
     * undone when the properties later disappear.
     */
    private void setProxy(Context context) {
        String proxyHost = System.getProperty("http.proxyHost"); // 获取代理主机
        String proxyPort = System.getProperty("http.proxyPort"); // 获取代理端口
        // A missing port property becomes "-1" and parses to -1, which fails the port > 0 test.
        // Example: host set and port "8080" applies the proxy, while host set and port absent
        // leaves the client unchanged.
        int port = Integer.parseInt(proxyPort != null ? proxyPort : "-1");
        // This is the HTTP client library's TextUtils from the import, not Android's. Both a
        // non-empty host and a positive port are required.
        if (!TextUtils.isEmpty(proxyHost) && port > 0) {
            super.setProxy(proxyHost, port); // 设置代理地址和端口
        }
    }

    // 获取孩子列表
    public void getChildList(final Context context, final ApiCallBacks callbacks) {
        // The request carries no query parameters; only the fixed URL and the headers from
        // getAccountHeader shape it.
        RequestParams params = new RequestParams();

        final String url = "https://api.example/api/child/list";
        setProxy(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            // ApiChildCallback.this is required in every handler's onFinish, because a bare
            // onFinish() inside the anonymous class would call the handler's own method and
            // recurse forever.
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                // The outer onFinish runs first and the library's own onFinish last.
                // JsonHttpResponseHandler calls onFinish after success and after failure alike, so
                // this pair runs once per completed request.
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                // The list is saved to shared preferences before the callback fires, so code
                // reacting to GET_CHILD_LIST can already read the stored copy. No other method in
                // this class caches its response.
                SharedPreferenceUtils.setChildList(context, obj);
                callbacks.onSuccess(ApiConstant.GET_CHILD_LIST, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                // JsonHttpResponseHandler calls this String overload when the error body is not
                // JSON, and the JSONObject overload below when it is. Both overloads report under
                // the same id, so the caller's handling does not depend on the body format.
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_LIST, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_LIST, obj, context);
            }
        });
    }

    // 获取成人列表
    public void getChildRoleList(final Context context, String childId,final String role, final ApiCallBacks callbacks) {
        // The role string is inserted unchanged as the path segment just before list, so role "r"
        // produces a path ending in child/r/list. The child id travels as the query parameter
        // named child, not childId.
        String url = "https://api.example/api/child/" + role + "/list";
        RequestParams params = new RequestParams();
        params.put("child", childId);
        setProxy(context);
        // startRequest is called after the proxy is set and before the request is queued. It is
        // paired with the inherited onFinish that the handler triggers when the request completes.
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                // The role list is passed straight to the caller and is not stored, unlike the
                // child list in getChildList.
                callbacks.onSuccess(ApiConstant.GET_CHILD_ROLE_LIST, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_ROLE_LIST, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_ROLE_LIST, obj, context);
            }
        });
    }

    // 获取Watch CannedMessage列表
    public void getChildCannedMessageList(final Context context, String childId, final ApiCallBacks callbacks) {
        RequestParams params = new RequestParams();
        // The child is sent as the query parameter childId; the canned-message list comes back as
        // the raw JSONObject under GET_CHILD_CANNED_MESSAGE_LIST.
        params.put("childId", childId);
        String url = "https://api.example/api/ctrl/canned";
        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.GET_CHILD_CANNED_MESSAGE_LIST, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_CANNED_MESSAGE_LIST, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_CANNED_MESSAGE_LIST, obj, context);
            }
        });
    }

    // 获取关注列表
    public void getChildWatchContactList(final Context context, String childId, final ApiCallBacks callbacks) {
        RequestParams params = new RequestParams();
        // For a user stored as a child, childId is left out and the GET carries no parameters. For
        // any other user, the chosen child's id is sent. postAddContact, postUpdateChildContact
        // and deleteChildWatchContact apply the same rule.
        if (!SharedPreferenceUtils.getUserIsChild(context))
            params.put("childId", childId);
        String url = "https://api.example/api/contact";
        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.GET_CHILD_WATCH_CONTACT_LIST, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_WATCH_CONTACT_LIST, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_WATCH_CONTACT_LIST, obj, context);
            }
        });
    }

    // 获取Watch设置
    public void getChildWatchSetting(final Context context, String childId, final ApiCallBacks callbacks) {
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        // Same GET shape as the canned-message list; only the endpoint and the
        // GET_CHILD_WATCH_SETTING id differ.
        String url = "https://api.example/api/ctrl/watch/setting";
        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                // The settings object is passed on unparsed; reading its fields is left to the
                // ApiCallBacks implementation, which tells requests apart by the id.
                callbacks.onSuccess(ApiConstant.GET_CHILD_WATCH_SETTING, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_WATCH_SETTING, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_WATCH_SETTING, obj, context);
            }
        });
    }

    // 获取Watch关机时间
    public void getChildSleepTime(final Context context, String childId, final ApiCallBacks callbacks) {
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        // Reads the sleep setting that putUpdateChildSleepTime writes, reported under
        // GET_CHILD_SLEEP_TIME.
        String url = "https://api.example/api/ctrl/watch/sleep/setting";
        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.GET_CHILD_SLEEP_TIME, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_SLEEP_TIME, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_SLEEP_TIME, obj, context);
            }
        });
    }

    // 获取Watch免打扰时间段列表
    public void getChildDisturbTime(final Context context, String childId, final ApiCallBacks callbacks) {
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        // Reads the disturb setting that putUpdateChildDisturbActive writes. The individual
        // periods are created, changed and removed by postAddNewDisturbTime,
        // putUpdateChildDisturbTime and deleteChildDisturbTime.
        String url = "https://api.example/api/ctrl/watch/disturb/setting";
        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.GET_CHILD_DISTURB_TIME, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_DISTURB_TIME, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_CHILD_DISTURB_TIME, obj, context);
            }
        });
    }

    // 获取Watch位置
    public void getChildWatchLocation(final Context context, String childId, final ApiCallBacks callbacks) {

        RequestParams params = new RequestParams();
        params.put("childId", childId);
        // This GET targets the same endpoint that deleteTurnOffUpdateLocation later sends a DELETE
        // to; the result is reported as GET_WATCH_LOCATION.
        String url = "https://api.example/api/ctrl/watch/location";
        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.GET_WATCH_LOCATION, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_WATCH_LOCATION, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.GET_WATCH_LOCATION, obj, context);
            }
        });
    }

    /**
     * Takes no ApiCallBacks. Its handler overrides only onFinish, so the response body is not
     * delivered by this class, and success or failure fall to JsonHttpResponseHandler's default
     * methods. Callers see completion only through the inherited onFinish.
     */
    public void getWatchStorage(final Context context, String childId) {
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        String url = "https://api.example/api/watch/space";

        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    /**
     * Same fire-and-forget shape as getWatchStorage: the child id goes in the query, and only
     * onFinish is observed.
     */
    public void getWatchPower(final Context context, String childId) {
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        String url = "https://api.example/api/watch/power";

        setProxy(context);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    // 删除成年人身份
    public void postDeleteChildRole(final Context context, String identity, String child, String role, final ApiCallBacks callbacks) {
        // The role becomes the path segment before destroy, as in getChildRoleList. The body
        // carries both the child and the identity whose role is removed.
        String url = "https://api.example/api/child/" + role + "/destroy";
        JSONObject jo = new JSONObject();
        // JSONObject.put with a non-null key and a String value does not throw, so this catch is
        // not reached with these literal keys. A null value removes the key instead; for example,
        // identity null sends {"child":"c1"}.
        try {
            jo.put("child", child);
            jo.put("identity", identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is encoded as UTF-8 and posted with the content type application/json, so
        // the server receives a JSON body rather than form fields.
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_DELETE_CHILD_ROLE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_DELETE_CHILD_ROLE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_DELETE_CHILD_ROLE, obj, context);
            }
        });
    }

    // 验证密锁
    public void postChildAccessVerify(final Context context, String access, String child, final ApiCallBacks callbacks) {
        JSONObject jo = new JSONObject();
        try {
            // The caller's access value is sent under the JSON key password, next to child.
            jo.put("password", access);
            jo.put("child", child);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        // The endpoint is fixed, and the outcome is reported under POST_CHILD_ACCESS_VERIFY
        // through the same handler pattern as the other POSTs.
        post(context, "https://api.example/api/child/access/verify", getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_CHILD_ACCESS_VERIFY, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_ACCESS_VERIFY, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_ACCESS_VERIFY, obj, context);
            }
        });
    }

    // 更改密锁
    public void postChangeAccessCode(final Context context, String token, String child, String newAccess, String confirm, final ApiCallBacks callbacks) {
        JSONObject jo = new JSONObject();
        try {
            // Uses android.text.TextUtils by full name because the imported TextUtils is the HTTP
            // client's class. token and child are added only when non-null and non-empty; for
            // example, token "" and child "c1" give a body with child, newAccess and confirm but
            // no token.
            if (!android.text.TextUtils.isEmpty(token))
                jo.put("token", token);
            if (!android.text.TextUtils.isEmpty(child))
                jo.put("child", child);
            // newAccess and confirm are put without a check, so a null for either leaves that key
            // out rather than sending an empty value.
            jo.put("newAccess", newAccess);
            jo.put("confirm", confirm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, "https://api.example/api/child/access/update", getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_CHANGE_ACCESS_CODE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHANGE_ACCESS_CODE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHANGE_ACCESS_CODE, obj, context);
            }
        });
    }

    // 删除孩子账号
    public void postDeleteChildAccount(final Context context, String child, final ApiCallBacks callbacks) {
        // Only the child id goes in the JSON body. The result arrives under
        // POST_DELETE_CHILD_ACCOUNT, and this class clears nothing locally.
        JSONObject jo = new JSONObject();
        try {
            jo.put("child", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, "https://api.example/api/child/delete", getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_DELETE_CHILD_ACCOUNT, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_DELETE_CHILD_ACCOUNT, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_DELETE_CHILD_ACCOUNT, obj, context);
            }
        });
    }

    // Parent账号invite Parent身份
    public void postInviteChildIdentify(final Context context, String inviteId, String child, String role, final ApiCallBacks callbacks) {
        // The role is used as the path segment before invite. The body pairs the invited account's
        // inviteId with the child it is invited to.
        String url = "https://api.example/api/child/" + role + "/invite";
        JSONObject jo = new JSONObject();
        try {
            jo.put("inviteId", inviteId);
            jo.put("child", child);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_INVITE_CHILD_IDENTIFY, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_INVITE_CHILD_IDENTIFY, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_INVITE_CHILD_IDENTIFY, obj, context);
            }
        });
    }

    // 去除成人的身份
    public void postRemoveUserRole(final Context context, String role, String child, final ApiCallBacks callbacks) {
        // The role is used as the path segment before giveup, and the body holds only the child.
        // The account giving up the role is taken from the request headers, not from a parameter.
        String url = "https://api.example/api/child/" + role + "/giveup";
        JSONObject jo = new JSONObject();
        try {
            jo.put("child", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_REMOVE_USER_ROLE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_REMOVE_USER_ROLE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_REMOVE_USER_ROLE, obj, context);
            }
        });
    }

    // 添加 Watch CannedMessage
    public void postChildNewCannedMessage(final Context context, String childId, String message, final ApiCallBacks callbacks) {
        // childId is appended to the query string exactly as passed, while the text travels in the
        // JSON body. For example, childId "c1" and message "Hi" send {"message":"Hi"} to a URL
        // ending in ?childId=c1.
        String url = "https://api.example/api/ctrl/canned?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_CHILD_NEW_CANNED_MESSAGE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_NEW_CANNED_MESSAGE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_NEW_CANNED_MESSAGE, obj, context);
            }
        });
    }

    // 添加 Watch 关注联系人
    public void postAddContact(final Context context, String childId, Contact contact, final ApiCallBacks callbacks) {
        // Non-child users target the chosen child's contacts by appending ?childId=. Child users
        // post to the bare contact endpoint, matching the rule in getChildWatchContactList.
        String url = !SharedPreferenceUtils.getUserIsChild(context) ? "https://api.example/api/contact?childId=" + childId :
				"https://api.example/api/contact";
        JSONObject jo = new JSONObject();
        try {
            // The four Contact fields are copied one by one. A null field is dropped from the
            // body, because put with a null value removes the key.
            jo.put("firstname", contact.firstname);
            jo.put("lastname", contact.lastname);
            jo.put("photo", contact.photo);
            jo.put("phonenumber", contact.phonenumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_ADD_CONTACT, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_ADD_CONTACT, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_ADD_CONTACT, obj, context);
            }
        });
    }

    // 添加 Watch 免打扰时间
    public void postAddNewDisturbTime(final Context context, String childId, long startTime, long endTime, final ApiCallBacks callbacks) {
        // startTime and endTime are sent as JSON numbers exactly as given. No order or range check
        // happens here, so a start later than the end is passed through unchanged.
        String url = "https://api.example/api/ctrl/watch/disturb/time?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_CHILD_NEW_DISTURB_TIME, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_NEW_DISTURB_TIME, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_NEW_DISTURB_TIME, obj, context);
            }
        });
    }

    /**
     * Unlike most POSTs in this class, childId goes in the JSON body next to timezoneId rather
     * than in the query string.
     */
    public void postChildTimeZone(final Context context, String childId, String timezoneId, final ApiCallBacks callbacks) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("childId", childId);
            jo.put("timezoneId", timezoneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, "https://api.example/api/child/timezone", getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_CHILD_TIMEZONE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_TIMEZONE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_CHILD_TIMEZONE, obj, context);
            }
        });
    }

    public void postUpdateLocation(final Context context, double latitude, double longitude, final ApiCallBacks callback) {
        JSONObject jo = new JSONObject();
        try {
            // Reports this device's own position, keyed by the static FennecApplication.ANDROID_ID
            // rather than a child id.
            jo.put("deviceId", FennecApplication.ANDROID_ID);
            // put with a double throws JSONException for NaN or infinite values. The catch then
            // only prints the stack trace, and the body lacks that coordinate and every key after
            // it; for example, latitude NaN sends only deviceId.
            jo.put("latitude", latitude);
            jo.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");
        setProxy(context);
        startRequest(context);
        post(context, "https://api.example/api/info/location", getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                // This is the only success path here that checks for a null callback, so callers
                // may pass null. Failures never touch the callback and still go to the inherited
                // onFailure.
                if (callback != null)
                    callback.onSuccess(ApiConstant.POST_UPDATE_LOCATION, obj);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_UPDATE_LOCATION, res, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_UPDATE_LOCATION, obj, context);
            }
        });
    }

    // 更新孩子的好友设置
    public void putUpdateChildFriendSetting(final Context context, String childId, boolean allowAddDeleteFriends, boolean newFriendApproval) {
        // Takes no callback. The two booleans are sent as JSON true or false values, and the child
        // is chosen by the childId query parameter.
        String url = "https://api.example/api/ctrl/friend/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("allowAddDeleteFriends", allowAddDeleteFriends);
            jo.put("newFriendApproval", newFriendApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                // Delegates to the library's default onSuccess, so the result is not forwarded;
                // failure overloads are not overridden, so the library defaults handle those too.
                super.onSuccess(code, headers, obj);
            }
        });
    }

    // 修改 Watch CannedMessage
    public void putUpdateChildCannedMessage(final Context context, String cannedId, String message, final ApiCallBacks callbacks) {

        // Targets a single message by cannedId in the query, with no childId, so the id from the
        // canned-message list is enough to identify it.
        String url = "https://api.example/api/ctrl/canned?cannedId=" + cannedId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.PUT_UPDATE_CHILD_CANNED_MESSAGE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.PUT_UPDATE_CHILD_CANNED_MESSAGE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.PUT_UPDATE_CHILD_CANNED_MESSAGE, obj, context);
            }
        });
    }

    // 更新SMS设置
    public void putUpdateChildSMSRestriction(final Context context, String childId, boolean smsRestrictions, boolean forwardAllSMS) {
        // Sends the two SMS flags as JSON booleans, using the same PUT shape as the friend
        // setting.
        String url = "https://api.example/api/ctrl/sms/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("smsRestrictions", smsRestrictions);
            jo.put("forwardAllSMS", forwardAllSMS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            // Success and both failure overloads are overridden with empty bodies. The result
            // therefore reaches only onFinish and never the inherited onFailure.
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
            }
        });
    }

    // 更新联系人设置
    public void putUpdateChildPhoneBookSetting(final Context context, String childId, JSONObject jo) {
        // The caller supplies the whole JSONObject, and it is serialised as is, so its keys alone
        // define the update. A null jo throws NullPointerException at toString, before setProxy or
        // startRequest run.
        String url = "https://api.example/api/ctrl/phonebook/setting?childId=" + childId;
        StringEntity params = new StringEntity(jo.toString(), "utf-8");
        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    // 更新 Watch 关注联系人
    public void postUpdateChildContact(final Context context, Contact contact, String childId, final ApiCallBacks callbacks) {
		String contact_url = "https://api.example/api/contact/" + contact._id;
        // The contact's _id becomes the last path segment. childId is appended only for non-child
        // users, as in postAddContact. This update is sent as a POST, not a PUT.
        String url = !SharedPreferenceUtils.getUserIsChild(context) ? contact_url + "?childId=" + childId : contact_url;
        JSONObject jo = new JSONObject();
        try {
            // Copies the same four fields as postAddContact, so a null field is omitted and not
            // cleared.
            jo.put("firstname", contact.firstname);
            jo.put("lastname", contact.lastname);
            jo.put("photo", contact.photo);
            jo.put("phonenumber", contact.phonenumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.POST_UPDATE_CHILD_CONTACT, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_UPDATE_CHILD_CONTACT, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.POST_UPDATE_CHILD_CONTACT, obj, context);
            }
        });
    }

    // Update Child'Sleep Setting
    public void putUpdateChildSleepTime(final Context context, String childId, boolean state, long start, long end, final ApiCallBacks callbacks) {
        // The active flag is always sent. Start and end times are optional, and any value of -1 or
        // lower leaves them out.
        String url = "https://api.example/api/ctrl/watch/sleep/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("active", state);
            // Example: state true, start -1 and end 3600 send {"active":true,"endTime":3600}. Both
            // negative sends only active, leaving the stored times untouched by this body.
            if (start > -1)
                jo.put("startTime", start);
            if (end > -1)
                jo.put("endTime", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.PUT_UPDATE_CHILD_SLEEP_TIME, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.PUT_UPDATE_CHILD_SLEEP_TIME, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.PUT_UPDATE_CHILD_SLEEP_TIME, obj, context);
            }
        });
    }

    // 更新免打扰时间段
    public void putUpdateChildDisturbTime(final Context context, String disturbTimeId, long startTime, long endTime, final ApiCallBacks callbacks) {
        // A period is addressed by disturbTimeId alone. Both times are sent every time, so a
        // partial update is not possible here.
        String url = "https://api.example/api/ctrl/watch/disturb/time?disturbTimeId=" + disturbTimeId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.PUT_UPDATE_CHILD_DISTURB_TIME, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.PUT_UPDATE_CHILD_DISTURB_TIME, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.PUT_UPDATE_CHILD_DISTURB_TIME, obj, context);
            }
        });
    }

    // 开关免打扰
    public void putUpdateChildDisturbActive(final Context context, String childId, boolean active) {
        // Toggles the whole disturb setting for a child and takes no callback; the outcome is seen
        // only through onFinish and the library defaults.
        String url = "https://api.example/api/ctrl/watch/disturb/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("active", active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    // 修改 Watch 视频通话设置
    public void putUpdateChildVideoCallSetting(final Context context, String childId, boolean videoCall, boolean debit_4) {
        // The debit_4 parameter is sent under the JSON key use3G, next to videoCall.
        String url = "https://api.example/api/ctrl/watch/video/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("videoCall", videoCall);
            jo.put("use3G", debit_4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    // 修改 Watch 网络连接设置
    public void putUpdateChildRoamingCallSetting(final Context context, String childId, boolean voiceRoaming, boolean dataRoaming) {
        // Both roaming flags are sent together, so the caller must pass the current value of the
        // one it is not changing.
        String url = "https://api.example/api/ctrl/watch/roaming/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("voiceRoaming", voiceRoaming);
            jo.put("dataRoaming", dataRoaming);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    // 修改 Watch 省电模式
    public void putUpdateChildWatchPowerSavingSetting(final Context context, String childId, long starTime, long endTime) {
        // starTime is sent as powerSaveGame and endTime as powerSaveMain, and each is left out
        // when negative. Both negative sends the empty object {}.
        String url = "https://api.example/api/ctrl/watch/savepower/setting?childId=" + childId;
        JSONObject jo = new JSONObject();
        try {
            if (starTime > -1)
                jo.put("powerSaveGame", starTime);
            if (endTime > -1)
                jo.put("powerSaveMain", endTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity params = new StringEntity(jo.toString(), "utf-8");


        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context), params, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }
        });
    }

    // Delete Child friend
    public void deleteChildFriend(final Context context, String friendId, final ApiCallBacks callbacks) {
        // friendId goes in the query string, and no parameters object is passed, hence the null
        // argument.
        String url = "https://api.example/api/ctrl/friend/child?friendId=" + friendId;
        setProxy(context);
        startRequest(context);
        delete(context, url, getAccountHeader(context), null, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                //完成后调用，失败，成功
                ApiChildCallback.this. onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_CHILD_FRIEND, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_FRIEND, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_FRIEND, obj, context);
            }
        });
    }

    // 删除 Watch CannedMessage
    public void deleteChildCannedMessage(final Context context, String cannedId, final ApiCallBacks callbacks) {
        // Same cannedId addressing as putUpdateChildCannedMessage; the DELETE carries no body or
        // parameters.
        String url = "https://api.example/api/ctrl/canned?cannedId=" + cannedId;

        setProxy(context);
        startRequest(context);
        delete(context, url, getAccountHeader(context), null, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_CHILD_CANNED_MESSAGE, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_CANNED_MESSAGE, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_CANNED_MESSAGE, obj, context);
            }
        });
    }

    // 删除 Watch关注联系人
    public void deleteChildWatchContact(final Context context, String contactId, String childId, final ApiCallBacks callbacks) {
        // contactId is the last path segment. childId is added as a parameter only for non-child
        // users, as in getChildWatchContactList.
        String url = "https://api.example/api/contact/" + contactId;
        RequestParams params = new RequestParams();
        if (!SharedPreferenceUtils.getUserIsChild(context))
            params.put("childId", childId);

        setProxy(context);
        startRequest(context);
        // Encoding is switched off only around this delete call and switched back on right after
        // it returns. Because the flag lives on the shared instance, requests built in between
        // would also be sent unencoded.
        setURLEncodingEnabled(false);
        delete(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_CHILD_CONTACT, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_CONTACT, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_CONTACT, obj, context);
            }
        });
        // Restores the default so that every later request on the shared client encodes its
        // parameters again.
        setURLEncodingEnabled(true);
    }

    // 删除 Watch 免打扰时间段
    public void deleteChildDisturbTime(final Context context, String disturbTimeId, final ApiCallBacks callbacks) {
        // Removes one period by disturbTimeId, the same id that putUpdateChildDisturbTime uses.
        String url = "https://api.example/api/ctrl/watch/disturb/time?disturbTimeId=" + disturbTimeId;

        setProxy(context);
        startRequest(context);
        delete(context, url, getAccountHeader(context), null, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_CHILD_DISTURB_TIME, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_DISTURB_TIME, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_DISTURB_TIME, obj, context);
            }
        });
    }

    // 删除 Watch绑定信息
    public void deleteChildBindingWatch(final Context context, String deviceId, String childId, final ApiCallBacks callbacks) {
        RequestParams params = new RequestParams();
        // Both deviceId and childId are sent as query parameters, so the binding removed is the
        // pair of that device and that child.
        params.put("deviceId", deviceId);
        params.put("childId", childId);

        setProxy(context);
        startRequest(context);
        delete(context, "https://api.example/api/ctrl/watch/binding", getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_WATCH_BINDING, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_WATCH_BINDING, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_WATCH_BINDING, obj, context);
            }
        });
    }

    // 删除 Watch位置信息
    public void deleteChildLocation(final Context context, String childId, final ApiCallBacks callbacks) {
        // Sends a DELETE to the same endpoint that postUpdateLocation posts this device's
        // coordinates to, here selected by childId.
        RequestParams params = new RequestParams();
        params.put("childId", childId);

        setProxy(context);
        startRequest(context);
        delete(context, "https://api.example/api/info/location", getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_CHILD_LOCATION, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_LOCATION, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_CHILD_LOCATION, obj, context);
            }
        });
    }

    // 关闭 Watch 更新位置信息
    public void deleteTurnOffUpdateLocation(final Context context, String childId, final ApiCallBacks callbacks) {
        // Sends a DELETE to the endpoint that getChildWatchLocation reads. The result is reported
        // as DELETE_TURN_OFF_UPDATE_LOCATION, separate from DELETE_CHILD_LOCATION.
        RequestParams params = new RequestParams();
        params.put("childId", childId);

        setProxy(context);
        startRequest(context);
        delete(context, "https://api.example/api/ctrl/watch/location", getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // 完成后调用，失败，成功
                ApiChildCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject obj) {
                callbacks.onSuccess(ApiConstant.DELETE_TURN_OFF_UPDATE_LOCATION, obj);
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable t) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_TURN_OFF_UPDATE_LOCATION, res, context);
            }

            @Override
            public void onFailure(int code, Header[] headers, Throwable t, JSONObject obj) {
                ApiChildCallback.this.onFailure(ApiConstant.DELETE_TURN_OFF_UPDATE_LOCATION, obj, context);
            }
        });
    }
}
