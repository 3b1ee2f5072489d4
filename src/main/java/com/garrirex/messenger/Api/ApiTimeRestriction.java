/*
 * Sends a child's time-restriction requests to one fixed HTTPS host: game-time totals, restricted
 * time slots, and the school, holiday and other on/off switches. Every request method runs the
 * same steps in order: apply any JVM proxy, call startRequest(context), then issue the call with
 * getAccountHeader(context) headers and either a JSON body or a query string. Each response
 * handler calls the shared onFinish() when the request ends. Most handlers also pass a JSON-object
 * success to the caller's ApiCallBacks and a failure to the shared onFailure, both tagged with the
 * same ApiConstant request code. All callers share the one instance returned by getInstance(), so
 * its client settings and proxy are common to every request.
 */
package com.garrirex.messenger.Api;

import android.content.Context;
import android.os.Build;

import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.BanTime;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.garrirex.messenger.Constant.ApiConstant.GET_RESTRICTION_GAME_TIME;
import static com.garrirex.messenger.Constant.ApiConstant.POST_NEW_BAN_TIME;
import static com.garrirex.messenger.Constant.ApiConstant.PUT_UPDATE_BEN_TIME;
import static com.garrirex.messenger.Constant.ApiConstant.PUT_UPDATE_CHILD_GAME_TIME;
import static com.garrirex.messenger.Constant.ApiConstant.PUT_UPDATE_CHILD_OTHER_BANTIME;
import static com.garrirex.messenger.Constant.ApiConstant.PUT_UPDATE_CHILD_SCHOOL_BANTIME;

public class ApiTimeRestriction extends ApiDefaultCallback {
    public static final String TAG = ApiTimeRestriction.class.getSimpleName();

    /**
     * Holds the shared instance and stays null until the first getInstance() call.
     */
    public static ApiTimeRestriction mInstance = null;

    public static ApiTimeRestriction getInstance() {
        // The client settings below are applied only when the instance is first built; later calls
        // return it unchanged.
        if (mInstance == null) {
            mInstance = new ApiTimeRestriction();
            mInstance.setEnableRedirects(true);
            // Allows at most one retry of a failed request; the second argument, 3000, is in
            // milliseconds.
            mInstance.setMaxRetriesAndTimeout(1, 3000);
            // The user agent is "Android " followed by the device's OS release string.
            mInstance.setUserAgent("Android " + Build.VERSION.RELEASE);
        }
        return mInstance;
    }

    /**
     * Copies a JVM-wide HTTP proxy onto this client before each request, so a proxy set at run
     * time takes effect on the next call.
     */
    private void setProxy(Context context){
        final String proxyHost = System.getProperty("http.proxyHost");
        final String proxyPort = System.getProperty("http.proxyPort");
        // A missing port becomes -1 so the port > 0 test skips the proxy. A non-numeric port
        // string makes Integer.parseInt throw NumberFormatException, which this method does not
        // catch.
        final int port = Integer.parseInt((proxyPort == null ? "-1" : proxyPort));
        // Both parts are needed: a host with port "8080" sets the proxy, while port "0" or an
        // empty host leaves the client unchanged. The call below resolves to the inherited
        // two-argument overload, not back to this method.
        if (!TextUtils.isEmpty(proxyHost) && port > 0) {
            setProxy(proxyHost, port);
        }
    }

    // 对娱乐时间访问限制

    //==================游戏时间
    /******
     * 查询游戏时间总量
     * @param context
     * @param childId
     * @param callBacks
     */
    public void getBanGameTime(final Context context, String childId, final ApiCallBacks callBacks) {
        // childId goes through RequestParams, which URL-encodes it, unlike the concatenated URLs
        // in the other methods.
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        setProxy(context);
        // startRequest is paired with the shared onFinish() that the handler calls when the
        // request ends.
        startRequest(context);
        get(context, "https://api.kidtime.example/api/game/time", getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // The outer class is named explicitly because a bare onFinish() here would call
                // the handler's own method. super.onFinish() then runs the library's default.
                ApiTimeRestriction.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only JSON-object responses reach the caller; the array and text success
                // callbacks are not overridden, so those bodies are not forwarded.
                callBacks.onSuccess(GET_RESTRICTION_GAME_TIME, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                // This overload gets the raw body text when the response could not be read as
                // JSON; the failure goes to the shared handler only, not to callBacks.
                ApiTimeRestriction.this.onFailure(GET_RESTRICTION_GAME_TIME, throwable, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                // This overload gets the error body when it parsed as a JSON object.
                ApiTimeRestriction.this.onFailure(GET_RESTRICTION_GAME_TIME, object, context);
            }
        });
    }

    /*******
     * 更新游戏时间开关与总量
     * @param context
     * @param childId
     * @param active
     * @param time
     * @param callBacks
     */
    public void putUpdateGameTime(final Context context, String childId, boolean active, int time, ApiCallBacks callBacks){
        // childId is concatenated into the query string without encoding, so it must already be
        // URL-safe.
        String url = "https://api.kidtime.example/api/game/time?childId="+ childId;
        // With active=true and time=90 the body is {"active":true,"minutes":90}; time is sent
        // unchanged under the key minutes.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("active", active);
            jsonObject.put("minutes", time);

        } catch (JSONException e) {
            // put with a non-null key does not throw here, so the catch only logs. If it did
            // throw, the request would still go out with whatever fields had been set.
            e.printStackTrace();
        }

        // The body is encoded as UTF-8 and sent below with an application/json content type.
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        put(context,url, getAccountHeader(context),
                entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        callBacks.onSuccess(PUT_UPDATE_CHILD_GAME_TIME, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_GAME_TIME, throwable, context);
                        // Unlike the other methods in this class, this handler reports failures to
                        // callBacks as well as to the shared onFailure, both with
                        // PUT_UPDATE_CHILD_GAME_TIME (202).
                        callBacks.onFailure(PUT_UPDATE_CHILD_GAME_TIME, throwable, context);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_GAME_TIME, object, context);
                        callBacks.onFailure(PUT_UPDATE_CHILD_GAME_TIME, object, context);
                    }

                });
    }
    //==================游戏时间

    //==================手机使用时间
    /*****
     * 添加新的限制使用时间
     * @param context
     * @param banTime
     * @param callBacks
     */
    public void postNewBanTime(final Context context, BanTime banTime, ApiCallBacks callBacks) {
        // The child id comes from banTime.child, concatenated into the URL without encoding.
        String url = "https://api.kidtime.example/api/ban/time?childId="+ banTime.child;
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries title, startTime, endTime, repeat, isSchool, offset and apps. It
            // has isSchool but no active flag, the reverse of the update body in putUpdateBenTime.
            jsonObject.put("title", banTime.title);
            jsonObject.put("startTime", banTime.startTime);
            jsonObject.put("endTime", banTime.endTime);
            jsonObject.put("repeat", banTime.repeat);
            jsonObject.put("isSchool", banTime.isSchool);
            jsonObject.put("offset", banTime.offset);
            // apps is copied into a JSONArray in iteration order, and an empty collection sends
            // []. A null apps throws NullPointerException from the loop, which the JSONException
            // catch does not handle.
            JSONArray jsonArray = new JSONArray();
            for (String app: banTime.apps){
                jsonArray.put(app);
            }
            jsonObject.put("apps", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        post(context, url, getAccountHeader(context),
                entity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                        // Success is reported with POST_NEW_BAN_TIME (124); failures below go only
                        // to the shared onFailure.
                        callBacks.onSuccess(POST_NEW_BAN_TIME, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        ApiTimeRestriction.this.onFailure(POST_NEW_BAN_TIME,throwable, context);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                        ApiTimeRestriction.this.onFailure(POST_NEW_BAN_TIME, object, context);
                    }
                });
    }

    /******
     * 更新使用时间控制
     * @param context
     * @param banTime
     * @param callBacks
     */
    public void putUpdateBenTime(final Context context, BanTime banTime, ApiCallBacks callBacks) {
        // Both banTime._id and banTime.child go into the query string, concatenated without
        // encoding.
        String url = "https://api.kidtime.example/api/ban/time?banTimeId="+banTime._id+"&childId="+ banTime.child;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", banTime.title);
            jsonObject.put("startTime", banTime.startTime);
            jsonObject.put("endTime", banTime.endTime);
            // The update body includes active and omits isSchool, the reverse of the body built in
            // postNewBanTime.
            jsonObject.put("active", banTime.active);
            jsonObject.put("repeat", banTime.repeat);
            jsonObject.put("offset", banTime.offset);
            JSONArray jsonArray = new JSONArray();
            for (String app: banTime.apps){
                jsonArray.put(app);
            }
            jsonObject.put("apps", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context),
                entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Success is reported with PUT_UPDATE_BEN_TIME (200); failures go only to
                        // the shared onFailure.
                        callBacks.onSuccess(PUT_UPDATE_BEN_TIME, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_BEN_TIME, throwable, context);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_BEN_TIME, object, context);
                    }
                });
    }

    /*****
     * 删除限制使用时间
     * @param context
     * @param banTimeId
     * @param childId
     */
    public void deleteBanTime(final Context context, String banTimeId, String childId) {
        // This is a DELETE with no body. The handler overrides only onFinish, so the caller gets
        // no success or failure notice.
        String url = "https://api.kidtime.example/api/ban/time?banTimeId="+banTimeId+"&childId="+ childId;

        setProxy(context);
        startRequest(context);
        delete(context, url, getAccountHeader(context),
                null, new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }
                });
    }
    //==================手机使用时间

    //==================其他时间
    /******
     * 更新其他时间开关
     * @param context
     * @param childId
     * @param enable
     * @param callBacks
     */
    public void putUpdateBenOther(final Context context, String childId, boolean enable, ApiCallBacks callBacks) {
        // The body is {"enable":true} or {"enable":false}. Results are tagged
        // PUT_UPDATE_CHILD_OTHER_BANTIME (204).
        String url = "https://api.kidtime.example/api/ban/other-time?childId="+ childId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context),
                entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        callBacks.onSuccess(PUT_UPDATE_CHILD_OTHER_BANTIME, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_OTHER_BANTIME, throwable, context);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_OTHER_BANTIME, object, context);
                    }
                });
    }

    // 假期限制开关
    public void postBanHolidayActive(final Context context, String childId , boolean active) {
        // This switch is sent as a POST, while the school and other-time switches use PUT. The
        // method takes no ApiCallBacks, and the handler overrides only onFinish, so the outcome is
        // not reported to the caller.
        String url = "https://api.kidtime.example/api/ban/holiday/active?childId="+childId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("active", active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
        setProxy(context);
        startRequest(context);
        post(context,url, getAccountHeader(context), entity, "application/json",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                });
    }

    //================上学时间
    /******
     * 更新上学时间开关
     * @param context
     * @param childId
     * @param active
     * @param callBacks
     */
    public void putUpdateBenSchool(final Context context, String childId, boolean active, ApiCallBacks callBacks) {
        // The body is {"active":...}, whereas the other-time switch sends enable. Results are
        // tagged PUT_UPDATE_CHILD_SCHOOL_BANTIME (203).
        String url = "https://api.kidtime.example/api/ban/school/active?childId="+ childId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("active", active);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");

        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context),
                entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        callBacks.onSuccess(PUT_UPDATE_CHILD_SCHOOL_BANTIME, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_SCHOOL_BANTIME, throwable, context);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_SCHOOL_BANTIME, object, context);
                    }
                });
    }
    //================上学时间


    /********
     * 更新 游戏 上学 其它 限制时间状态
     * @param context
     * @param path
     * @param enable
     * @param callBacks
     */
    public void putUpdateTimeRestrictionValue(final Context context, String path, boolean enable, ApiCallBacks callBacks) {
        // path is appended directly to the host, so it must start with "/" and carry any query
        // string itself, already encoded.
        String url = "https://api.kidtime.example"+path;
        JSONObject jsonObject = new JSONObject();
        try {

            // The body is always {"enable":...}, whichever path is given.
            jsonObject.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
        setProxy(context);
        startRequest(context);
        put(context, url, getAccountHeader(context),
                entity, "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        ApiTimeRestriction.this.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Every outcome is reported as PUT_UPDATE_CHILD_OTHER_BANTIME (204)
                        // whatever the path. A caller that has several of these requests in flight
                        // cannot tell them apart by code.
                        callBacks.onSuccess(PUT_UPDATE_CHILD_OTHER_BANTIME, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable error) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_OTHER_BANTIME, throwable, context);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject object) {
                        ApiTimeRestriction.this.onFailure(PUT_UPDATE_CHILD_OTHER_BANTIME, object, context);
                    }
                });
    }

}
