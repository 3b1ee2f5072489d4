/*
 * Wraps the chat service's REST endpoints in one shared asynchronous HTTP client. Each public
 * method builds query parameters or a UTF-8 JSON body, applies any proxy set in JVM system
 * properties, usually calls startRequest, and sends a GET, POST or DELETE with an anonymous
 * JsonHttpResponseHandler. Results reach the caller's ApiCallBacks tagged with an ApiConstant
 * code. Most failures go to the inherited onFailure rather than to the caller, and a few requests
 * report to both. Several success paths first write the reply into SharedPreferenceUtils, such as
 * friend and chat lists, purchases, account tokens and the user's own profile, so the callback can
 * read stored state that is already current.
 */
package com.garrirex.messenger.Api;

import android.content.Context;
import android.os.Build;

import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Purchase;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.ProductConstant;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seven requests are sent without getAccountHeader: getAccountUsed, getSystemConfig,
 * postEmailVerify, postRegister, postLogin, postForgetPsd and postFacebookLogin. Every other
 * request attaches the account header, so it depends on the account token that the login and
 * register success paths store.
 */
public class ApiUserCallback extends ApiDefaultCallback {
    public static final String TAG = ApiUserCallback.class.getSimpleName();

    /**
     * Holds the one configured client. It stays null until the first getInstance call creates it.
     */
    public static ApiUserCallback mInstance = null;

    /**
     * Lazily builds the shared client and configures it once. Later calls return the same object
     * without applying the settings again, so changing these settings here only affects clients
     * created after the change.
     */
    public static ApiUserCallback getInstance(){
        if(mInstance == null){
            mInstance = new ApiUserCallback();
            // Lets the client follow HTTP redirects, so an endpoint that answers with a redirect
            // still reaches the response handlers with the final reply.
            mInstance.setEnableRedirects(true);
            // Allows at most one retry and passes 3000 ms as the retry timeout. A request that
            // keeps failing is therefore retried once before its onFailure overload runs.
            mInstance.setMaxRetriesAndTimeout(1,3000);
            // The user agent includes the platform release string, for example "Android 9" on a
            // device that reports release 9.
            mInstance.setUserAgent("Android " + Build.VERSION.RELEASE);

        }
        return mInstance;
    }

    /**
     * Reads the JVM-wide proxy properties on every request. The Context argument is not used.
     * Because this runs before each call, a proxy that appears in system properties after startup
     * is still picked up by the next request.
     */
    private void setProxy(Context mContext){
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A missing port property becomes -1, which the check below treats as "no proxy". For
        // example, a host property with port "8080" gives port 8080 and applies the proxy, while a
        // host with no port property gives -1 and is ignored.
        int port = Integer.parseInt((proxyPort != null ? proxyPort : "-1"));
        // Both conditions must hold: a non-empty host and a positive port. Either one alone leaves
        // the client's proxy setting unchanged.
        if((TextUtils.isEmpty(proxyHost) == false) && (port > 0)){
            setProxy(proxyHost, port);
        }
    }

    /**
     *
     * @param account
     * @param handler
     */
    public void getAccountUsed(Context mContext, String account, final ApiCallBacks handler) {
        // Asks whether an account name is already taken. The name travels as the accountName query
        // parameter, and no account header is sent because the caller may not be logged in yet.
        RequestParams param = new RequestParams();
        param.put("accountName", account);
        setProxy(mContext);

        // startRequest runs before the request is queued. The matching outer onFinish runs from
        // the response handler's onFinish once the request ends, whether it succeeded or failed.
        startRequest(mContext);

        get(mContext,"https://chat-service.example/api/accountCheck", param, new JsonHttpResponseHandler() {

            // Calls this class's onFinish before the library's own. Every request handler in this
            // class except getSystemConfig's repeats this pairing with startRequest.
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The raw reply goes to the caller unchanged, even if its body says the check
                // failed. Only a JSON-object reply arrives here; a top-level array reply does not
                // reach this handler.
                handler.onSuccess(ApiConstant.GET_ACCOUNT_USED,response);
            }

            // This overload receives error replies whose body is not a JSON object, as plain text.
            // The caller's handler is not notified; only the inherited onFailure sees the
            // GET_ACCOUNT_USED code.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_ACCOUNT_USED,response,mContext);
            }

            // This overload receives error replies whose body parsed as a JSON object. The routing
            // matches the text overload above, so callers see the same outcome for either kind of
            // error body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {

                ApiUserCallback.this.onFailure(ApiConstant.GET_ACCOUNT_USED,response,mContext);
            }
        });
    }

    /**
     *
     * @param handler
     */
    public void getFriendList(Context mContext, final ApiCallBacks handler){
        // Delegates with an empty filter, which the overload below turns into a request with no
        // filter parameter at all.
        getFriendList(mContext, handler, "");
    }

    /**
     *
     * @param handler
     * @param filter
     */
    public void getFriendList(final Context mContext, final ApiCallBacks handler, String filter) {
        RequestParams param = new RequestParams();
        // filter must be non-null, because isEmpty is called on it directly. An empty string omits
        // the parameter rather than sending filter= with no value.
        if (filter.isEmpty() == false) {
            param.put("filter", filter);
        }

        setProxy(mContext);
        startRequest(mContext);
        get(mContext,"https://chat-service.example/api/friend/list", getAccountHeader(mContext), param, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The friend list is cached before the handler runs, so a handler that reads
                // SharedPreferenceUtils sees the new list. The reply is cached whether or not it
                // reports success.
                SharedPreferenceUtils.setFriendList(mContext, response);
                handler.onSuccess(ApiConstant.GET_FRIEND_LIST,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_FRIEND_LIST,response,mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_FRIEND_LIST,response,mContext);
            }
        });
    }

    /**
     * @param id
     * @param handler
     */
    public void getUserProfile(Context mContext, String id, final ApiCallBacks handler) {
        // Delegates with shouldStartRequest set to true, so this form always calls startRequest.
        getUserProfile(mContext, id, handler, true);
    }

    /**
     * @param userId
     * @param handler
     *
     */
    public void getUserProfile(final Context mContext, String userId, final ApiCallBacks handler, boolean shouldStartRequest) {
        RequestParams param = new RequestParams();
        param.put("id", userId);

        setProxy(mContext);

        // Passing false skips startRequest. The response handler still calls the outer onFinish
        // afterwards, so this form suits a request made while another request's startRequest is
        // already in effect.
        if (shouldStartRequest) {
            startRequest(mContext);
        }

        get(mContext, "https://chat-service.example/api/user/profile", getAccountHeader(mContext), param, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The stored profile is only touched when the reply carries success set to true. A
                // reply without that flag, or with it false, still reaches the handler below
                // unchanged.
                if(response != null && response.has("success") && response.optBoolean("success")) {
                    // Builds a User from the nested user object, which may be absent if the server
                    // omits it.
                    User mUser = new User(response.optJSONObject("user"));
                    String userID = SharedPreferenceUtils.getUserID(mContext);
                    // Only the logged-in user's own profile is saved. For example, with a stored
                    // ID of "u1", a fetched profile with _id "u1" is saved, while "u2" is not. An
                    // empty stored ID skips saving entirely.
                    if(!userID.isEmpty() && mUser._id.equals(userID)){ // update user information
                        SharedPreferenceUtils.saveUserToPreferences(mContext, mUser);
                    }
                }
                // The handler gets the full reply in every success case, including when the
                // profile was not saved.
                handler.onSuccess(ApiConstant.GET_USER_PROFILE,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_USER_PROFILE,response,mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_USER_PROFILE,response,mContext);
            }
        });
    }

    /**
     *
     * @param email
     * @param account
     * @param handler
     */
    public void getUserSearch(Context mContext, String email, String account, final ApiCallBacks handler) {
        RequestParams param = new RequestParams();

        // Uses Android's TextUtils, so both null and empty values are left out. If both email and
        // account are empty, the request goes out with no filter parameters.
        if (!android.text.TextUtils.isEmpty(email)){
            param.put("email", email);
        }
        if (!android.text.TextUtils.isEmpty(account)){
            param.put("account",account);
        }
        setProxy(mContext);

        startRequest(mContext);
        get(mContext, "https://chat-service.example/api/user/filter", getAccountHeader(mContext),param, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.GET_SEARCH_USER, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_SEARCH_USER, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_SEARCH_USER, response, mContext);
            }
        });
    }

    /**
     *
     * @param handler
     */
    public void getChatRoomList(final Context mContext, final ApiCallBacks handler){
        // Fetches the current user's room list with an empty parameter set; the account header
        // alone identifies the user.
        setProxy(mContext);
        startRequest(mContext);
        get(mContext, "https://chat-service.example/api/chatroom/list", getAccountHeader(mContext), new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The list is stored, and then the init flag is set to true before the handler
                // runs. Code that checks the flag therefore only sees true once the list it guards
                // has been written.
                SharedPreferenceUtils.setChatList(mContext, response);
                SharedPreferenceUtils.setChatListInitState(true);
                handler.onSuccess(ApiConstant.GET_USER_CHAT_ROOM_LIST, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_USER_CHAT_ROOM_LIST, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_USER_CHAT_ROOM_LIST, response, mContext);
            }
        });
    }

    /**
     *
     * @param childId
     * @param handler
     */
    public void getChildChatRoomList(final Context mContext, String childId, final ApiCallBacks handler) {
        // Fetches rooms for a child account. The child's ID is sent as childId, and the call is
        // made with the parent's own account header.
        RequestParams params = new RequestParams();
        params.put("childId", childId);

        setProxy(mContext);
        startRequest(mContext);
        get(mContext, "https://chat-service.example/api/chatroom/list/child", getAccountHeader(mContext), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Mirrors getChatRoomList but writes to the separate child list and child init
                // flag, so the user's own list and the child list do not overwrite each other.
                SharedPreferenceUtils.setChildChatList(mContext, response);
                SharedPreferenceUtils.setChildChatListInitState(true);
                handler.onSuccess(ApiConstant.GET_CHILD_CHAT_ROOM_LIST, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_CHILD_CHAT_ROOM_LIST, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_CHILD_CHAT_ROOM_LIST, response, mContext);
            }
        });
    }

    /**
     * @param handler
     */
    public void getChatRoomByUser(final Context mContext, String userId, final ApiCallBacks handler) {
        RequestParams param = new RequestParams();
        // Looks up the room shared with one other user. The target's ID goes in the targetUserId
        // query parameter, and the reply is passed through unchanged.
        param.put("targetUserId", userId);

        setProxy(mContext);
        startRequest(mContext);
        get(mContext, "https://chat-service.example/api/chatroom/user/room", getAccountHeader(mContext), param, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.GET_CHAT_ROOM_BY_USER, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_CHAT_ROOM_BY_USER, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_CHAT_ROOM_BY_USER, response, mContext);
            }
        });
    }

    /**
     *
     * @param handler
     */
    public void getChatRoomById(final Context mContext, String roomId, final ApiCallBacks handler) {
        RequestParams param = new RequestParams();
        // Fetches a single room by its ID. The reply is returned as is with the
        // GET_CHAT_ROOM_BY_ID code.
        param.put("roomId", roomId);

        setProxy(mContext);
        startRequest(mContext);
        get(mContext, "https://chat-service.example/api/chatroom/room", getAccountHeader(mContext), param, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.GET_CHAT_ROOM_BY_ID, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_CHAT_ROOM_BY_ID, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_CHAT_ROOM_BY_ID, response, mContext);
            }
        });
    }

    /**
     * Sends no startRequest call, no account header and no parameters. This matches the absence of
     * an onFinish override here: nothing is started, so nothing needs to be finished.
     */
    public void getSystemConfig(Context mContext, final ApiCallBacks handler) {
        setProxy(mContext);
        get(mContext, "https://chat-service.example/api/system/config", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.GET_SYSTEM_CONFIG, response);
            }

            // Unlike the other requests, a top-level JSON array reply is also forwarded, with the
            // same GET_SYSTEM_CONFIG code. Handlers must accept either a JSONObject or a JSONArray
            // for this code.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                handler.onSuccess(ApiConstant.GET_SYSTEM_CONFIG, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {}

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {}
        });
    }

    /**
     * Get the purchase which is purchased by user
     * @param handler
     */
    public void getPurchase(final Context mContext, final ApiCallBacks handler, boolean isProgress) {
        // The parameter set is empty; the account header identifies whose purchases to return.
        RequestParams param = new RequestParams();

        setProxy(mContext);
        // With isProgress false, the request runs without startRequest, but the outer onFinish is
        // still called when it ends.
        if (isProgress) {
            startRequest(mContext);
        }
        get(mContext, "https://chat-service.example/api/purchase", getAccountHeader(mContext), param, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // store in sharedPref
                SharedPreferenceUtils.setPurchaseList(mContext, response);

                // The handler is only called when the reply has success set to true. Any other
                // reply is stored above but never reported to the caller, and no onFailure runs
                // for it.
                if(response != null && response.has("success") && response.optBoolean("success")){
                    if(response.has("success")){
                        if(response.optBoolean("success", false)){
                            // Converts each entry of the purchases array into a Purchase. For
                            // example, a reply with success true and a two-entry purchases array
                            // yields a list of two. A missing array yields an empty list, which is
                            // still delivered.
                            ArrayList<Purchase> prod = new ArrayList<Purchase>();
                            JSONArray arr = response.optJSONArray("purchases");
                            if(arr != null){
                                for(int i = 0; i < arr.length(); i++){
                                    Purchase p = new Purchase(arr.optJSONObject(i));
                                    prod.add(p);
                                }
                            }
                            // A null handler is allowed here: the purchases are still stored
                            // locally, which lets this method refresh the cache with no listener.
                            if(handler != null)
                                handler.onSuccess(ApiConstant.GET_PURCHASES, prod);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_PURCHASES, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.GET_PURCHASES, response, mContext);
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    // POST
    //------------------------------------------------------------------------------------------------------------------------------------------

    public void postEmailVerify(final Context mContext, String accountName, String password, String passwordConfirm, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();
        // Maps the device language to the code the server expects. "zh" becomes "zhtw", "fr" and
        // "de" pass through, and any other language, such as "ja", is sent as "en".
        String deviceLang = mContext.getResources().getConfiguration().locale.getLanguage();
        if (deviceLang.equals("zh")) {
            deviceLang = "zhtw";
        } else if (deviceLang.equals("fr")) {
            deviceLang = "fr";
        } else if (deviceLang.equals("de")) {
            deviceLang = "de";
        } else {
            deviceLang = "en";
        }

        // All body fields are built in one try block. If a put throws, the fields added before it
        // are still sent.
        try {
            params.put("email", accountName);
            params.put("password", password);
            params.put("confirm", passwordConfirm);
            params.put("language", deviceLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is encoded as UTF-8 and sent with the content type application/json, the
        // same way as in every other POST in this class.
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        // Sent without the account header, since the account is being verified before any login
        // exists.
        post(mContext, "https://chat-service.example/api/verify", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_VERIFY_ACCOUNT, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_VERIFY_ACCOUNT, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_VERIFY_ACCOUNT, response, mContext);
            }
        });
    }

    /**
     * @param email
     * @param firstName
     * @param lastName
     * @param nickname
     * @param isMale
     * @param verification
     * @param birthday
     * @param photo
     * @param handler
     */
    public void postRegister(final Context mContext, String email, String firstName, String lastName, String nickname,
                             boolean isMale, String verification, long birthday, String photo, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();
        // Uses the same language mapping as postEmailVerify: "zh" becomes "zhtw", "fr" and "de"
        // are kept, and everything else becomes "en".
        String deviceLang = mContext.getResources().getConfiguration().locale.getLanguage();
        if (deviceLang.equals("zh")) {
            deviceLang = "zhtw";
        } else if (deviceLang.equals("fr")) {
            deviceLang = "fr";
        } else if (deviceLang.equals("de")) {
            deviceLang = "de";
        } else {
            deviceLang = "en";
        }

        try {
            params.put("email", email);
            params.put("firstname", firstName);
            params.put("lastname", lastName);
            params.put("nickname", nickname);
            // Gender is sent as an integer: 1 when isMale is true, and 2 in every other case.
            if (isMale) {
                params.put("gender", 1);
            } else {
                params.put("gender", 2);
            }
            params.put("verification", verification);
            // The birthday is sent as the long value passed in, without conversion.
            params.put("birthday", birthday);
            params.put("photo", photo);
            params.put("language", deviceLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");
        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/register", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Success requires the success flag to be true. Only then are the account and
                // token stored, before the handler hears of it. A reply whose flag is false is
                // passed to handler.onFailure as a JSONObject, and the inherited onFailure is not
                // called.
                if (response.has("success") && response.optBoolean("success")) {
                    // A missing account or accountToken field is stored as an empty string instead
                    // of being skipped, which replaces any value stored before.
                    SharedPreferenceUtils.saveAccountTokenToPreference(mContext, response.optString("account", ""), response.optString("accountToken", ""));
                    handler.onSuccess(ApiConstant.POST_REGISTER, response);
                } else {
                    handler.onFailure(ApiConstant.POST_REGISTER, response, mContext);
                }
            }

            // Transport failures are reported twice with code POST_REGISTER: first to the base
            // onFailure, then to the handler.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_REGISTER, response, mContext);
                handler.onFailure(ApiConstant.POST_REGISTER, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_REGISTER, response, mContext);
                handler.onFailure(ApiConstant.POST_REGISTER, response, mContext);
            }
        });
    }

    /**
     *
     * @param handler
     */
    public void postLogin(final Context mContext, String email, String password, String appToken, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();

        try {
            params.put("email", email);
            params.put("password", password);
            // The platform is always sent as the fixed string "Android", and the push token is
            // passed in by the caller as appToken.
            params.put("platform", "Android");
            params.put("appToken", appToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");


        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/login", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Uses the same success rule as postRegister: the account and token are stored
                // before handler.onSuccess runs. A reply whose flag is false goes to
                // handler.onFailure with the JSON body.
                if (response.has("success") && response.optBoolean("success")) {
                    SharedPreferenceUtils.saveAccountTokenToPreference(mContext, response.optString("account", ""), response.optString("accountToken", ""));
                    handler.onSuccess(ApiConstant.POST_LOGIN, response);
                } else {
                    handler.onFailure(ApiConstant.POST_LOGIN, response, mContext);
                }
            }

            // Transport and parse failures go straight to the handler with code POST_LOGIN. This
            // method never calls the base onFailure, unlike the other requests in this class.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                handler.onFailure(ApiConstant.POST_LOGIN, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                handler.onFailure(ApiConstant.POST_LOGIN, response, mContext);
            }
        });
    }

    /**
     * @param accountName
     * @param handler
     */
    public void postForgetPsd(final Context mContext, final String accountName, final ApiCallBacks handler) {
        // Requests a password reset for the given address, sent under the key email. No account
        // header is sent, since the user is signed out.
        JSONObject param = new JSONObject();
        try {
            param.put("email", accountName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(param.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/forgetPassword", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_FORGET_PSD, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_FORGET_PSD, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_FORGET_PSD, response, mContext);
            }
        });
    }

    /**
     *
     * @param account
     * @param password
     * @param firstName
     * @param lastName
     * @param nickname
     * @param isMale
     * @param birthday
     * @param photo
     * @param timezoneId
     * @param access
     * @param relationship
     * @param handler
     */
    public void postRegisterChild(Context mContext,String account, String password, String firstName, String lastName, String nickname, boolean isMale,
                                  long birthday, String photo, String timezoneId, String access, String relationship, final ApiCallBacks handler) {
        // Creates a child account under the logged-in user, which is why this POST carries the
        // account header.
        JSONObject params = new JSONObject();

        try {
            params.put("account", account);
            params.put("password", password);
            // The single password is sent as both password and confirm, and access is sent as both
            // access and accessVerify. The caller is expected to check these pairs before calling.
            params.put("confirm", password);
            params.put("firstname", firstName);
            params.put("lastname", lastName);
            params.put("nickname", nickname);
            params.put("birthday", birthday);
            params.put("photo", photo);
            params.put("access", access);
            params.put("accessVerify", access);
            params.put("relationship", relationship);
            params.put("timezoneId", timezoneId);
            // Uses the same gender encoding as postRegister: 1 for male, 2 otherwise.
            if (isMale) {
                params.put("gender", 1);
            } else {
                params.put("gender", 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/register/child", getAccountHeader(mContext),entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_REGISTER_CHILD, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_REGISTER_CHILD, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_REGISTER_CHILD, response, mContext);
            }
        });
    }

    /**
     *
     * @param oldPsd
     * @param newPsd
     * @param handler
     */
    public void postChangePsd(Context mContext, String oldPsd, String newPsd, final ApiCallBacks handler) {
        // The old password goes in password. The new one is sent twice, as newPassword and
        // newConfirm, so the confirmation always matches.
        JSONObject params = new JSONObject();

        try {
            params.put("password", oldPsd);
            params.put("newPassword", newPsd);
            params.put("newConfirm", newPsd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/user/password", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_CHANGE_PSD, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CHANGE_PSD, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CHANGE_PSD, response, mContext);
            }
        });
    }

    /**
     *
     * @param os
     * @param feedback
     * @param handler
     */
    public void postFeedback(Context mContext, String os, String feedback, final ApiCallBacks handler) {
        // Sends the os and feedback strings as given, together with the account header.
        JSONObject params = new JSONObject();

        try {
            params.put("os", os);
            params.put("feedback", feedback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/system/feedback", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_SYSTEM_FEEDBACK, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_SYSTEM_FEEDBACK, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_SYSTEM_FEEDBACK, response, mContext);
            }
        });
    }

    /**
     *
     * @param emailOrAccount
     * @param handler
     */
    public void postAddFriend(Context mContext, String emailOrAccount, final ApiCallBacks handler) {
        // The single argument is sent under the key friend, whether it holds an email address or
        // an account name.
        JSONObject params = new JSONObject();
        try {
            params.put("friend", emailOrAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/friend/invite", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_ADD_FRIEND, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_ADD_FRIEND, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_ADD_FRIEND, response, mContext);
            }
        });
    }

    /**
     *
     * @param friendData
     * @param handler
     */
    public void postCancelAddFriend(Context mContext, String friendData, final ApiCallBacks handler) {
        // Withdraws a friend invite. The caller's friendData string is passed through unchanged.
        JSONObject params = new JSONObject();
        try {
            params.put("friendData", friendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/friend/cancel", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_CANCEL_ADD, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CANCEL_ADD, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CANCEL_ADD, response, mContext);
            }
        });
    }

    /**
     * you can change one field or all the field in one time
     * @param friend
     * @param isSelf
     * @param handler
     */
    public void postUpdateUserInfo(Context mContext, User friend, boolean isSelf, final ApiCallBacks handler) {
        // The URL decides whose profile is updated. For isSelf, the plain update endpoint is used.
        // Otherwise the friend's _id is added as the childId query parameter, for example
        // "?childId=c42" for a user whose _id is "c42".
        String url = "";
        if (isSelf) {
            url = "https://chat-service.example/api/user/update";
        } else {
            url = "https://chat-service.example/api/user/update?childId=" + friend._id;
        }

        JSONObject params = new JSONObject();
        try {
            // email is preferred. When it is empty, account is sent under the same email key
            // instead. When both are empty, no email field is sent.
            if(!android.text.TextUtils.isEmpty(friend.email))
                params.put("email", friend.email);
            else if(!android.text.TextUtils.isEmpty(friend.account))
                params.put("email", friend.account);

            // Each field is only included when it has a value, so one call can change a single
            // field while the server keeps the others. If every field is empty, the body is {}.
            if(!android.text.TextUtils.isEmpty(friend.nickname))
                params.put("nickname", friend.nickname);

            if (!android.text.TextUtils.isEmpty(friend.photo)) {
                params.put("photo", friend.photo);
            }

            // A birthday of 0 or less is treated as "not set" and left out of the body.
            if (friend.birthday > 0){
                params.put("birthday", friend.birthday);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, url, getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_USER_INFO_UPDATE, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_USER_INFO_UPDATE, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_USER_INFO_UPDATE, response, mContext);
            }
        });
    }

    /**
     * user request to be the manager of the child
     * @param childId
     * @param access
     * @param relationship
     * @param handler
     */
    public void postUserApplyManager(Context mContext, String childId, String access, String relationship, final ApiCallBacks handler) {
        // The child's ID goes under child, alongside the access code and relationship strings, and
        // the call is made as the current account.
        JSONObject params = new JSONObject();
        try {
            params.put("child", childId);
            params.put("access", access);
            params.put("relationship", relationship);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/child/manager/apply", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_APPLY_MANAGER, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_APPLY_MANAGER, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_APPLY_MANAGER, response, mContext);
            }
        });
    }

    /**
     *
     * @param childId
     * @param access
     * @param handler
     */
    public void verifyAccessCode(Context mContext, String childId, String access, final ApiCallBacks handler) {
        // Sends the child ID and access code. The reply is passed to the handler without checking
        // its success flag.
        JSONObject params = new JSONObject();
        try {
            params.put("child", childId);
            params.put("access", access);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/child/check-access-code", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_VERIFY_ACCESS_CODE, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_VERIFY_ACCESS_CODE, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_VERIFY_ACCESS_CODE, response, mContext);
            }
        });
    }

    /**
     *
     * @param token
     * @param handler
     */
    public void postFacebookLogin(Context mContext, String token, final ApiCallBacks handler) {
        // The login token is the only field in the body. No account header is sent, since this
        // call is itself a login.
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/fb_login", entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // On success, the account and token are stored before the handler runs, as in
                // postLogin. On a reply without success, the failure goes to the inherited
                // onFailure, not to the handler, so the caller hears nothing.
                if (response.has("success") && response.optBoolean("success")) {
                    SharedPreferenceUtils.saveAccountTokenToPreference(mContext, response.optString("account", ""), response.optString("accountToken", ""));
                    handler.onSuccess(ApiConstant.POST_FACEBOOK_LOGIN, response);
                } else {
                    ApiUserCallback.this.onFailure(ApiConstant.POST_FACEBOOK_LOGIN, response, mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_FACEBOOK_LOGIN, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_FACEBOOK_LOGIN, response, mContext);
            }
        });
    }

    /**
     * The token is sent with the account header. Success and failure both use code POST_FCM_TOKEN.
     */
    public void postFcmToken(Context mContext, String token, final ApiCallBacks handler) {
        // Registers a push token with the current account. type is sent as the string "4", not as
        // a number.
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("type", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/user/fcmtoken", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_FCM_TOKEN, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_FCM_TOKEN, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_FCM_TOKEN, response, mContext);
            }

        });
    }

    /**
     *
     * @param handler
     */
    public void postGetChatRoomToken(final Context mContext, final ApiCallBacks handler) {
        // The empty JSONObject turns into the body "{}", so the request carries a valid JSON body
        // that has no fields.
        JSONObject params = new JSONObject();

        StringEntity entity = new StringEntity(params.toString(), "utf-8");
        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/firebase/token", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_GET_CHAT_ROOM_TOKEN, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_GET_CHAT_ROOM_TOKEN, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_GET_CHAT_ROOM_TOKEN, response, mContext);
            }
        });
    }

    /**
     * Create a new chat room with the given users and the current user
     * @param userList
     * @param handler
     */
    public void postCreateNewChatRoom(final Context mContext, String roomName,ArrayList<User> userList, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();

        // Builds the member list from the given users' IDs, then appends the current user's ID
        // last. For example, two chosen users give a three-entry array. If userList already
        // includes the current user, that ID appears twice.
        JSONArray jUsers = new JSONArray();
        for (User user : userList) {
            jUsers.put(user._id);
        }
        jUsers.put(SharedPreferenceUtils.getUserID(mContext));

        // The room name and member array are added after the array is complete, so the body always
        // includes the current user.
        try {
            params.put("name", roomName);
            params.put("users", jUsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/chatroom/group", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_CREATE_NEW_GROUP_CHAT_ROOM, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CREATE_NEW_GROUP_CHAT_ROOM, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CREATE_NEW_GROUP_CHAT_ROOM, response, mContext);
            }
        });
    }

    /**
     * Renames a room. Both values are sent as given, under roomId and roomName.
     */
    public void postChangeRoomName(Context mContext, String roomId, String roomName, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("roomId", roomId);
            params.put("roomName", roomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/chatroom/name", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_CHANGE_ROOM_NAME, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CHANGE_ROOM_NAME, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_CHANGE_ROOM_NAME, response, mContext);
            }
        });
    }

    /**
     *
     * @param roomId
     * @param userList
     * @param handler
     */
    public void postAddUserToChatRoom(Context mContext, String roomId, ArrayList<User> userList, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();
        // Only the given users are listed. Unlike postCreateNewChatRoom, the current user is not
        // added, and the array is sent under the key userId.
        JSONArray jUsers = new JSONArray();
        for (User user : userList) {
            jUsers.put(user._id);
        }

        try {
            params.put("roomId", roomId);
            params.put("userId", jUsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/chatroom/user", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_ADD_USER_TO_CHAT_ROOM, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_ADD_USER_TO_CHAT_ROOM, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_ADD_USER_TO_CHAT_ROOM, response, mContext);
            }
        });
    }

    /**
     *
     * @param friendData
     * @param handler
     */
    public void postDeleteUserFriend(Context mContext, String friendData, final ApiCallBacks handler) {
        // Uses the same friendData field as postCancelAddFriend, but on the friend delete
        // endpoint.
        JSONObject params = new JSONObject();

        try {
            params.put("friendData", friendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/friend/delete", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_DELETE_USER_FRIEND, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_DELETE_USER_FRIEND, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_DELETE_USER_FRIEND, response, mContext);
            }
        });
    }

    public void postLogout(final Context mContext, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();
        try {
            // Sends the device's current push token so the server can detach it from the account.
            // If getToken returns null, JSONObject.put removes the key and the body becomes {}.
            params.put("fcmToken", FirebaseInstanceId.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/user/logout", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {

            }
        });
    }

    public void deleteLeaveChatRoom(Context mContext, String roomId, final ApiCallBacks handler) {
        // The room ID is passed as a query parameter, because this DELETE is sent with a null
        // body.
        String url = "https://chat-service.example/api/chatroom/user?roomId=" + roomId;
        setProxy(mContext);
        startRequest(mContext);
        delete(mContext, url, getAccountHeader(mContext), null, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.DELETE_LEAVE_CHAT_ROOM, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Failures reach both the inherited onFailure and the caller's handler, with the
                // DELETE_LEAVE_CHAT_ROOM code, so the screen can react even when the base class
                // has already handled the error.
                ApiUserCallback.this.onFailure(ApiConstant.DELETE_LEAVE_CHAT_ROOM, response, mContext);
                handler.onFailure(ApiConstant.DELETE_LEAVE_CHAT_ROOM, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.DELETE_LEAVE_CHAT_ROOM, response, mContext);
                handler.onFailure(ApiConstant.DELETE_LEAVE_CHAT_ROOM, response, mContext);
            }
        });
    }

    /**
     * This uses the same endpoint, the same empty body and the same code POST_GET_CHAT_ROOM_TOKEN
     * as postGetChatRoomToken. A shared handler cannot tell the two replies apart.
     */
    public void getFirebaseToken(final Context mContext, final ApiCallBacks handler) {
        JSONObject params = new JSONObject();

        StringEntity entity = new StringEntity(params.toString(), "utf-8");
        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/firebase/token", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.onSuccess(ApiConstant.POST_GET_CHAT_ROOM_TOKEN, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_GET_CHAT_ROOM_TOKEN, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_GET_CHAT_ROOM_TOKEN, response, mContext);
            }
        });
    }

    /**
     * Post purchases to backend
     * @param purchases
     * @param handler
     */
    public void postPurchases(final Context mContext, final ArrayList<String> purchases, String initiate, final ApiCallBacks handler) {
        // Copies each purchase identifier into a JSON array in the order given. The initiate
        // argument is sent as the type field.
        JSONObject params = new JSONObject();
        JSONArray arr = new JSONArray();
        for(String s : purchases){
            arr.put(s);
        }
        try {
            params.put("purchases", arr);
            params.put("type", initiate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(params.toString(), "utf-8");

        setProxy(mContext);
        startRequest(mContext);
        post(mContext, "https://chat-service.example/api/purchase", getAccountHeader(mContext), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                ApiUserCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Local state is only updated after the server accepts the request. The new
                // purchases are added to the stored list, and each identifier is marked as
                // purchased in ProductConstant. The reply body is not checked for a success flag
                // before these writes.
                SharedPreferenceUtils.addNewPurchase(mContext, purchases);
                for (String p: purchases) {
                    ProductConstant.getInstance().setHavePurchased(p,true);
                }

                // The handler runs after local state has been updated, so it sees the new
                // purchases as owned.
                handler.onSuccess(ApiConstant.POST_PURCHASES, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Failures reach both the base onFailure and the handler with code POST_PURCHASES.
                // Local purchase state is left unchanged.
                ApiUserCallback.this.onFailure(ApiConstant.POST_PURCHASES, response, mContext);
                handler.onFailure(ApiConstant.POST_PURCHASES, response, mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                ApiUserCallback.this.onFailure(ApiConstant.POST_PURCHASES, response, mContext);
                handler.onFailure(ApiConstant.POST_PURCHASES, response, mContext);
            }
        });
    }

}
