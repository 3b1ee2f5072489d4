/*
 * Wraps the app's HTTP endpoints, plus one Firebase Realtime Database read, as static calls. Each
 * call builds a JSON body or query parameters, sends it with the account header from
 * ApiDefaultCallback, and turns the JSON reply into a jdeferred promise or an ApiCallBacks call.
 * Every call creates a fresh client from one of two factories, which share the redirect, retry,
 * timeout and system-proxy setup. Several calls also write what they receive into
 * SharedPreferenceUtils: the chat list, child list, friend list, own profile and language. Later
 * reads of those stored values therefore reflect the last successful call. Failures reject with an
 * Exception whose message is the error body or a fixed text.
 */
package com.garrirex.messenger.Api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.ConnectFailDialog;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.Notification;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.SystemUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no state between calls; each request gets its own client,
 * deferred and handler.
 */
public class NetworkService {


    private static final String TAG = NetworkService.class.getSimpleName();
    /**
     * Passed as the timeout argument of setMaxRetriesAndTimeout in both factories, which the
     * library reads as milliseconds, so changing it alters every request here, sync or async
     * alike.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Builds a client whose requests block the calling thread: SyncHttpClient runs the response
     * handler before post returns, so every sync* method hands back a promise that is already
     * resolved or rejected. Android forbids network work on the main thread, so those methods must
     * be called from a worker thread. This factory takes no Context, so its user agent carries
     * only the OS release and not the app version.
     */
    private static SyncHttpClient createSyncHttpClient() {
        SyncHttpClient syncHttpClient = new SyncHttpClient();

        //目標伺服器可以重定向客戶端
        syncHttpClient.setEnableRedirects(true);
        //重試一次，逾時 3 秒
        syncHttpClient.setMaxRetriesAndTimeout(1, TIMEOUT);
        // Example: on a device whose release string is "13" the header sent is "Android 13".
        syncHttpClient.setUserAgent("Android " + Build.VERSION.RELEASE);
        // Applied after the other settings; setProxy leaves the client on a direct connection when
        // no usable system proxy is configured.
        setProxy(syncHttpClient);

        return syncHttpClient;
    }

    /**
     * Used by every request here that is not a sync* method. AsyncHttpClient returns at once and
     * reports later through the handler's callbacks, which is why callers receive a pending
     * promise or an ApiCallBacks call rather than a value. The Context is needed only for
     * getAppVersion. With release "13" and versionName "2.1.0", the user agent starts with
     * "Android 13, " and ends with " 2.1.0".
     */
    private static AsyncHttpClient createAsyncHttpClient(Context context) {
        /**
         *  通過 client 執行網路請求
         */
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        //目標伺服器可以重定向客戶端
        asyncHttpClient.setEnableRedirects(true);
        //重試一次，逾時 3 秒
        asyncHttpClient.setMaxRetriesAndTimeout(1, TIMEOUT);

        //輸出User-Agent
        //自定义标头的这段代码将传递一个具体的User-Agent字符串。
        asyncHttpClient.setUserAgent("Android " + Build.VERSION.RELEASE + ", Fennec Messenger " + getAppVersion(context));

        //使用系統代理設定
        setProxy(asyncHttpClient);

        return asyncHttpClient;
    }

    /**
     * Copies the JVM-wide proxy properties onto the client, and only when both are usable.
     * Example: host "h" and port "8080" sets that proxy; host "h" with no port gives -1 and is
     * skipped; an empty or null host is skipped whatever the port.
     */
    private static void setProxy(AsyncHttpClient client) {
        String defaultProxyHost = System.getProperty("http.proxyHost");
        String defaultProxyPort = System.getProperty("http.proxyPort");
        // A missing port becomes -1 so the check below fails. A present value must be a decimal
        // integer, or parseInt throws NumberFormatException out of client creation.
        int defaultPort = Integer.parseInt((defaultProxyPort == null ? "-1" : defaultProxyPort));

        // This TextUtils is the httpclient one, which treats a null host and an empty host alike.
        // The port must be strictly positive, so 0 is skipped as well.
        if (!TextUtils.isEmpty(defaultProxyHost) && defaultPort > 0)
            client.setProxy(defaultProxyHost, defaultPort);
    }

    /**
     * Returns versionName of the running package, looked up by the app's own package name. If the
     * lookup throws NameNotFoundException, the stack trace is printed and the initial "" is
     * returned.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        PackageManager pkMgr = context.getPackageManager();
        try {
            PackageInfo packageInfo = pkMgr.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> syncPostFcmID(Context context, String fcmID) {
        // Registers the FCM id through the blocking client. The body is {"id": fcmID}, and any
        // JSON object reply resolves; the success flag is not checked.
        Deferred deferred = new DeferredObject<>();

        String url = "https://chat-service.example/api/user/fcmid";
        JSONObject jsonParams = new JSONObject();
        try {
            // put with a String value throws only for a null key, so this catch is not reached
            // here. A null fcmID makes put drop the key, so the body is then an empty object.
            jsonParams.put("id", fcmID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The entity is the UTF-8 JSON text; the content type argument given to post marks it as
        // application/json.
        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        SyncHttpClient client = createSyncHttpClient();
        // The two onFailure overloads split by how the error body parsed. Plain text goes to the
        // String overload. A JSON object, or no body at all, goes to the JSONObject overload,
        // where null becomes the message "empty response".
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Resolves with the reply serialised back to text, so callers must parse it again
                // to read fields.
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }
        });

        // Because the client is synchronous, the deferred is already resolved or rejected when
        // this line runs. Done or fail callbacks attached by the caller are invoked as soon as
        // they are added.
        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postUpdateLocation(Context context, double latitude, double longitude) {
        //update user location
        Deferred deferred = new DeferredObject();

        // Posts this device's position as {"deviceId", "latitude", "longitude"}, with the id taken
        // from FennecApplication.ANDROID_ID rather than from the account. The account header
        // travels with it.
        String url = "https://chat-service.example/api/info/location";
        AsyncHttpClient client = createAsyncHttpClient(context);
        JSONObject jsonParams = new JSONObject();
        // put(String, double) throws JSONException for NaN or infinite values. The catch prints
        // it, and the body keeps only the fields put before the throw. Example: a NaN latitude
        // gives a body with deviceId alone, because longitude is skipped too.
        try {
            jsonParams.put("deviceId", FennecApplication.ANDROID_ID);
            jsonParams.put("latitude", latitude);
            jsonParams.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Any JSON object reply resolves, whatever its success flag; only HTTP-level
                // failures reject.
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }
        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static void getChatRoomList(Context context, ApiCallBacks callBack) {
        //取得聊天室群組
        String url = "https://chat-service.example/api/chatroom/list";
        // Reports through ApiCallBacks instead of a promise. The empty RequestParams adds nothing
        // to the URL, so the account header is the only per-user input sent.
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The chat list and its init flag are stored before the callback runs, so the
                // callback already sees the saved list. The same code GET_USER_CHAT_ROOM_LIST is
                // reported for success and for both failure kinds.
                SharedPreferenceUtils.setChatList(context, response);
                SharedPreferenceUtils.setChatListInitState(true);
                callBack.onSuccess(ApiConstant.GET_USER_CHAT_ROOM_LIST, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                // The error goes on in whatever form it parsed to: a String here, or below a
                // JSONObject that may be null. Either way the context is passed too, so the
                // callback must accept both forms.
                callBack.onFailure(ApiConstant.GET_USER_CHAT_ROOM_LIST, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onFailure(ApiConstant.GET_USER_CHAT_ROOM_LIST, errorResponse, context);
            }
        });
    }


    //--------------------------------------------------------------------------------------------------------

    public static void getChatUnreadCount(Context context, ApiCallBacks callBack) {
        //取得User聊天室群組未讀訊息數量
        String url = "https://chat-service.example/api/chatroom/user/unread";
        // Same pattern as getChatRoomList, but nothing is stored. The fixed code 26 is passed for
        // success and for both failure kinds, so the callback tells outcomes apart only by which
        // of its methods is called.
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callBack.onSuccess(26, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                callBack.onFailure(26, errorResponse, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onFailure(26, errorResponse, context);
            }
        });
    }


    //--------------------------------------------------------------------------------------------------------

    public static Promise<ArrayList<Notification>, Exception, Double> getNotificationList(Context context, int page) {
        //取得推播訊息
        Deferred deferred = new DeferredObject<>();

        // Fetches one page of notifications, and resolves only when the reply's success flag is
        // true.
        String url = "https://chat-service.example/api/notifications";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        // Example: page 2 requests the notifications URL with ?page=2. The number is sent as
        // given, so whether the first page is 0 or 1 is up to the server.
        params.put("page", page);
        // The async client returns immediately; the promise stays pending until one of the
        // handlers below settles it.
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A 2xx reply counts as data only with success true. A reply whose success is
                // false or missing rejects with "json parse error", even though the HTTP call
                // itself worked.
                if (response.has("success") && response.optBoolean("success", false)) {
                    JSONArray notifications = response.optJSONArray("notifications");
                    ArrayList<Notification> notificationsList = new ArrayList<>();
                    // Entries keep the server's order. optJSONObject returns null for an element
                    // that is not an object, and that null is what the Notification constructor
                    // then receives.
                    for (int i = 0; i < notifications.length(); i++)
                        notificationsList.add(new Notification(notifications.optJSONObject(i)));
                    deferred.resolve(notificationsList);
                } else {
                    deferred.reject(new Exception("json parse error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This JSON-failure branch uses the text "no errorResponse", where most methods
                // here use "empty response". Code that matches on messages must handle both.
                deferred.reject(new Exception(errorResponse == null ? "no errorResponse" : errorResponse.toString()));
            }
        });

        return deferred.promise();

    }


    //--------------------------------------------------------------------------------------------------------

    public static Promise<ArrayList<BanTime>, Exception, Double> getBanTimeSettings(Context context) {
        Deferred deferred = new DeferredObject<>();

        // Only child accounts read ban times. For any other account, the promise is resolved with
        // an empty list in the else branch and returned already settled, with no database access.
        if (SharedPreferenceUtils.getUserIsChild(context)) {
            // Reads from the Firebase Realtime Database instead of the HTTP API. The path is
            // watch-settings/<own user id>/banTime, with the id taken from SharedPreferenceUtils.
            DatabaseReference childUid = FirebaseDatabase.getInstance().getReference();
            // addListenerForSingleValueEvent fires one callback and then detaches, so later edits
            // to the node never reach this promise.
            childUid.child("watch-settings").child(SharedPreferenceUtils.getUserID(context)).child("banTime").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    ArrayList<BanTime> banTimes = new ArrayList<>();
                    // Each child node becomes one BanTime, in snapshot key order. A missing node
                    // has no children and resolves an empty list, the same result as the non-child
                    // path.
                    for (DataSnapshot c : dataSnapshot.getChildren()) {
                        // dataSnapshot.child(c.getKey()) is the same node as c, looked up again
                        // through the parent. getValue maps its fields onto BanTime.
                        BanTime banTime = dataSnapshot.child(c.getKey()).getValue(BanTime.class);
                        banTimes.add(banTime);
                    }

                    deferred.resolve(banTimes);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The DatabaseError is dropped; the rejection carries an Exception with no
                    // message.
                    deferred.reject(new Exception());
                }
            });
        } else {
            deferred.resolve(new ArrayList<BanTime>());
        }

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<JSONObject, Exception, Double> getChildPhoneLocation(Context context, String childID) {
        //啟動手機更新子裝置位置資訊
        Deferred deferred = new DeferredObject();
        // The same URL serves deleteTurnOffUpdatePhoneLocation. Only the HTTP verb differs, GET
        // here and DELETE there, and both send childId as a query parameter.
        String url = "https://chat-service.example/api/ctrl/phone/location";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("childId", childID);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Unlike most methods here, this resolves with the parsed JSONObject itself rather
                // than its string form.
                deferred.resolve(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // When the failure carries no JSON body, the shared connection-failure dialog from
                // ConnectFailDialog is shown on the request's context before rejecting. A JSON
                // error body rejects without the dialog.
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else {
                    ConnectFailDialog connectFailDialog = ConnectFailDialog.getConnectFailDialog();
                    connectFailDialog.show(context);
                    deferred.reject(new Exception("empty response"));
                }
            }

            @Override
            public void onFinish() {

            }
        });
        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<Void, Exception, Double> getChildWatchLocation(Context context, String childID) {
        //啟動手錶更新子裝置位置資訊
        Deferred deferred = new DeferredObject();
        // Watch counterpart of getChildPhoneLocation, with the same childId query and the same
        // failure dialog. The reply body is discarded and the promise resolves with null, matching
        // its Void type.
        String url = "https://chat-service.example/api/ctrl/watch/location";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("childId", childID);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else {
                    ConnectFailDialog connectFailDialog = ConnectFailDialog.getConnectFailDialog();
                    connectFailDialog.show(context);
                    deferred.reject(new Exception("empty response"));
                }
            }

            @Override
            public void onFinish() {

            }
        });
        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> deleteTurnOffUpdatePhoneLocation(Context context, String childID) {
        //停止手機更新子裝置位置資訊
        Deferred deferred = new DeferredObject();
        // DELETE on the URL that getChildPhoneLocation uses with GET. It resolves with the reply
        // text, and shows the same dialog when a failure has no JSON body.
        String url = "https://chat-service.example/api/ctrl/phone/location";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("childId", childID);
        // RequestParams on a DELETE are appended to the URL as a query string, since this call
        // sends no body.
        client.delete(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else {
                    ConnectFailDialog connectFailDialog = ConnectFailDialog.getConnectFailDialog();
                    connectFailDialog.show(context);
                    deferred.reject(new Exception("empty response"));
                }
            }

            @Override
            public void onFinish() {

            }
        });
        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> deleteTurnOffUpdateWatchLocation(Context context, String childID) {
        //停止手錶更新子裝置位置資訊
        Deferred deferred = new DeferredObject();
        // Same as the phone variant but against the watch URL. The four control calls pair up as
        // GET and DELETE on the phone and watch paths.
        String url = "https://chat-service.example/api/ctrl/watch/location";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("childId", childID);
        client.delete(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else {
                    ConnectFailDialog connectFailDialog = ConnectFailDialog.getConnectFailDialog();
                    connectFailDialog.show(context);
                    deferred.reject(new Exception("empty response"));
                }
            }

            @Override
            public void onFinish() {

            }
        });
        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> deleteChildLocation(Context context, String deviceId) {
        //delete user location
        Deferred deferred = new DeferredObject();

        // Uses the location URL that postUpdateLocation posts to, but with DELETE. Unlike the four
        // control calls, a failure without a body only rejects and shows no dialog.
        String url = "https://chat-service.example/api/info/location";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        // The deviceId argument is sent under the query key childId.
        params.put("childId", deviceId);
        client.delete(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }


    //--------------------------------------------------------------------------------------------------------

    public static Promise<ArrayList<Child>, Exception, Double> getChildList(Context context) {
        //Get user's child device List
        Deferred deferred = new DeferredObject();
        // Lists the caller's child devices and resolves with the children array parsed into Child
        // objects.
        String url = "https://chat-service.example/api/child/list";

        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();

        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The raw reply is stored before the success check. A reply with success false
                // therefore still replaces the stored child list, even though the promise then
                // rejects.
                SharedPreferenceUtils.setChildList(context, response);
                if (response != null && response.has("success") && response.optBoolean("success")) {
                    JSONArray jsonArray = response.optJSONArray("children");
                    ArrayList<Child> children = new ArrayList<>();
                    // Each array element becomes one Child, in server order.
                    for (int i = 0; i < jsonArray.length(); i++)
                        children.add(new Child(jsonArray.optJSONObject(i)));
                    deferred.resolve(children);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<ArrayList<Friend>, Exception, Double> getFriendList(Context context) {
        Deferred deferred = new DeferredObject();
        // No-argument form of the friend list. It stores the reply before the success check, in
        // the same slot the filtered overload writes when childId is empty.
        String url = "https://chat-service.example/api/friend/list";

        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();

        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Because this runs before the success check, a reply with success false still
                // overwrites the stored friend list.
                SharedPreferenceUtils.setFriendList(context, response);
                if (response != null && response.has("success") && response.optBoolean("success")) {
                    ArrayList<Friend> friendList = new ArrayList<>();
                    JSONArray friends = response.optJSONArray("friends");
                    for (int i = 0; i < friends.length(); i++)
                        friendList.add(new Friend(friends.optJSONObject(i)));
                    deferred.resolve(friendList);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<ArrayList<Friend>, Exception, Double> getFriendList(Context context, String childId, String filter) {
        Deferred deferred = new DeferredObject();
        // childId and filter must be non-null, since isEmpty is called on both. An empty string
        // leaves that parameter out of the query.
        String url = "https://chat-service.example/api/friend/list";

        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();

        // Example: childId "" with filter "x" sends only filter=x, and the reply is stored as the
        // user's own list. childId "c1" with filter "" sends only childId=c1, and nothing is
        // stored.
        if (!childId.isEmpty())
            params.put("childId", childId);

        if (!filter.isEmpty())
            params.put("filter", filter);

        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the user's own list is cached, as the unfiltered overload does. A child's
                // list leaves the stored friend list alone.
                if (childId.isEmpty())
                    SharedPreferenceUtils.setFriendList(context, response);
                if (response != null && response.has("success") && response.optBoolean("success")) {
                    ArrayList<Friend> friendList = new ArrayList<>();
                    JSONArray friends = response.optJSONArray("friends");
                    for (int i = 0; i < friends.length(); i++)
                        friendList.add(new Friend(friends.optJSONObject(i)));
                    deferred.resolve(friendList);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<ArrayList<User>, Exception, Double> getFriendUsersList(Context context) {
        Deferred deferred = new DeferredObject();
        // Calls the same friend list URL with no parameters, but stores nothing and returns only
        // the User inside each Friend.
        String url = "https://chat-service.example/api/friend/list";

        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();

        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null && response.has("success") && response.optBoolean("success")) {
                    ArrayList<User> friendUsersList = new ArrayList<>();
                    JSONArray friends = response.optJSONArray("friends");
                    for (int i = 0; i < friends.length(); i++)
                        friendUsersList.add(new Friend(friends.optJSONObject(i)).friend);
                    deferred.resolve(friendUsersList);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postSetFinalReadMsgId(Context context, String roomID, String messageId) {
        Deferred deferred = new DeferredObject();

        // Records the last message read in a room, with body {"roomId", "messageId"}. Any JSON
        // object reply resolves; the success flag is not checked.
        String url = "https://chat-service.example/api/chatroom/user/final-read-message";
        AsyncHttpClient client = createAsyncHttpClient(context);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("roomId", roomID);
            jsonParams.put("messageId", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postDeleteMsgId(Context context, String roomID, String deleteMessageId) {
        Deferred deferred = new DeferredObject();

        // Same shape as postSetFinalReadMsgId, with the id sent as deleteMessageId. Here too the
        // reply's success flag is not checked.
        String url = "https://chat-service.example/api/chatroom/user/delete-message";
        AsyncHttpClient client = createAsyncHttpClient(context);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("roomId", roomID);
            jsonParams.put("deleteMessageId", deleteMessageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postAddUserToChatRoom(Context context, String roomID, ArrayList<User> addUser) {
        Deferred deferred = new DeferredObject();

        // Adds users to a room by id; only each User's _id is sent, in the list's order.
        String url = "https://chat-service.example/api/chatroom/user";
        AsyncHttpClient client = createAsyncHttpClient(context);

        JSONArray userID = new JSONArray();
        // Example: users whose _id values are "a" and "b" give {"roomId": roomID, "userId":
        // ["a","b"]}. An empty list sends an empty array.
        for (User user : addUser) {
            userID.put(user._id);
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("roomId", roomID);
            jsonParams.put("userId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postUserNotificationSetting(Context context, String type, boolean enable) {
        Deferred deferred = new DeferredObject();

        // Sends one notice setting as {"type": type, "enable": enable}, with enable as a JSON
        // boolean. Any JSON object reply resolves.
        String url = "https://chat-service.example/api/user/settings/notice";
        AsyncHttpClient client = createAsyncHttpClient(context);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("type", type);
            jsonParams.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------


    public static Promise<String, Exception, Double> postImportContact(Context context, String childID, JSONArray phoneJSONArray) {
        Deferred deferred = new DeferredObject();

        // Child accounts post to the bare import URL; any other account adds childId as a query
        // parameter. Example: childID "c1" from a non-child account posts to the import URL with
        // ?childId=c1, added by string concatenation.
        String url = "https://chat-service.example/api/contact/import";
        if (!SharedPreferenceUtils.getUserIsChild(context))
            url = "https://chat-service.example/api/contact/import?childId=" + childID;

        AsyncHttpClient client = createAsyncHttpClient(context);

        JSONObject jsonParams = new JSONObject();
        try {
            // The array is sent unchanged under the key contacts, so the element format is
            // whatever the caller built.
            jsonParams.put("contacts", phoneJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Resolves with the reply text only when success is true. Any other 2xx reply
                // rejects with "json parse error".
                if (response.has("success") && response.optBoolean("success", false)) {
                    deferred.resolve(response.toString());

                } else {
                    deferred.reject(new Exception("json parse error"));

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<ChatListData, Exception, Double> getChatRoomByUser(Context context, String targetUserId) {
        //取得目標對象聊天室
        Deferred deferred = new DeferredObject();

        // Looks up the room shared with targetUserId, sent in the query string. Before resolving,
        // it merges that room into the stored chat list, so readers of that list afterwards see
        // it.
        String url = "https://chat-service.example/api/chatroom/user/room";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("targetUserId", targetUserId);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Parsing needs success true and a room key. A room whose parsed id is null or
                // empty also rejects, and the stored list is left untouched.
                if (response.has("success") && response.optBoolean("success", false) && response.has("room")) {
                    ChatListData room = new ChatListData(response.optJSONObject("room"));
                    if (room.roomMetaData.id == null || room.roomMetaData.id.isEmpty())
                        deferred.reject(new Exception("json parse error"));
                    else {
                        //取得本地端聊天室訊息 和 未來的聊天室資訊
                        ArrayList<ChatListData> sharePrefChatList = SharedPreferenceUtils.getChatList(context);
                        ArrayList<ChatListData> newChatList = new ArrayList<>();
                        // Working on a copy keeps the index loop over the stored list unaffected
                        // by the removal below.
                        newChatList.addAll(sharePrefChatList);
                        boolean hasObject = false;
                        //檢查 目標為同一聊天室
                        for (int i = 0; i < sharePrefChatList.size(); i++) {
                            // Example: stored rooms [A, B, C] and server room B. Index 1 is
                            // removed from the copy and the fresh B appended, giving [A, C, B]. A
                            // new room D gives [A, B, C, D]. A matched room therefore moves to the
                            // end. remove(i) is positional, which works because the copy still
                            // matches the stored order when it runs.
                            if (sharePrefChatList.get(i).roomMetaData.id.equals(room.roomMetaData.id)) {
                                newChatList.remove(i);
                                newChatList.add(room);
                                hasObject = true;
                                // Stops at the first match, so only one entry with that id is
                                // replaced.
                                break;
                            }
                        }
                        //清單內 沒有找到aim聊天室 ， 直接 add object
                        if (!hasObject) {
                            newChatList.add(room);
                        }

                        // The whole merged list replaces the stored chat list before the promise
                        // resolves.
                        SharedPreferenceUtils.setChatList(context, newChatList);
                        deferred.resolve(room);
                    }
                } else {
                    deferred.reject(new Exception("json parse error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<ChatListData, Exception, Double> getChatRoomById(Context context, String roomId) {
        //取得目標聊天室
        Deferred deferred = new DeferredObject();

        // Same parse, id check and merge into the stored chat list as getChatRoomByUser. The room
        // is chosen by roomId instead of by the other user; only the URL and query key differ.
        String url = "https://chat-service.example/api/chatroom/room";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("roomId", roomId);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false) && response.has("room")) {
                    ChatListData room = new ChatListData(response.optJSONObject("room"));
                    if (room.roomMetaData.id == null || room.roomMetaData.id.isEmpty())
                        deferred.reject(new Exception("json parse error"));
                    else {
                        ArrayList<ChatListData> sharePrefChatList = SharedPreferenceUtils.getChatList(context);
                        ArrayList<ChatListData> newChatList = new ArrayList<>();
                        newChatList.addAll(sharePrefChatList);
                        boolean hasObject = false;
                        for (int i = 0; i < sharePrefChatList.size(); i++) {
                            if (sharePrefChatList.get(i).roomMetaData.id.equals(room.roomMetaData.id)) {
                                newChatList.remove(i);
                                newChatList.add(room);
                                hasObject = true;
                                break;
                            }
                        }
                        if (!hasObject) {
                            newChatList.add(room);
                        }

                        SharedPreferenceUtils.setChatList(context, newChatList);
                        deferred.resolve(room);
                    }
                } else {
                    deferred.reject(new Exception("json parse error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<User, Exception, Double> getUserProfile(Context context, String userId) {
        Deferred deferred = new DeferredObject();

        // Fetches any user's profile by id, and updates the stored profile only when that id is
        // the logged-in user's.
        String url = "https://chat-service.example/api/user/profile";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("id", userId);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null && response.has("success") && response.optBoolean("success")) {

                    //初始化user的物件,並存入preference
                    User user = new User(response.optJSONObject("user"));
                    //如果有登入就把自己的資訊存進去
                    if (!SharedPreferenceUtils.getUserID(context).isEmpty() && user._id.equals(SharedPreferenceUtils.getUserID(context)))
                        SharedPreferenceUtils.saveUserToPreferences(context, user);

                    // Example: with stored id "u1", the profile of "u2" resolves without saving,
                    // while the profile of "u1" is saved first. With no stored id, nothing is
                    // saved.
                    deferred.resolve(user);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------


    public static Promise<ArrayList<Friend>, Exception, Double> getChildFriendList(Context context, String childId) {
        Deferred deferred = new DeferredObject();

        // Lists a child's friends through the control API, with childId as a query parameter, and
        // parses childFriends into Friend objects.
        String url = "https://chat-service.example/api/ctrl/friend/child/list";
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        params.put("childId", childId);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject getChildFriendRes) {
                if (getChildFriendRes != null && getChildFriendRes.has("success") && getChildFriendRes.optBoolean("success")) {
                    ArrayList<Friend> childFriendList = new ArrayList<>();
                    // A successful reply without childFriends resolves an empty list rather than
                    // rejecting.
                    if (getChildFriendRes.has("childFriends")) {
                        JSONArray getChildFriendArray = getChildFriendRes.optJSONArray("childFriends");
                        for (int i = 0; i < getChildFriendArray.length(); i++)
                            childFriendList.add(new Friend(getChildFriendArray.optJSONObject(i)));
                    }
                    deferred.resolve(childFriendList);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> deleteChildFriend(Context context, String friendId) {
        Deferred deferred = new DeferredObject();

        // friendId is joined into the URL by concatenation rather than through RequestParams,
        // which is why params below is null. Only success true resolves.
        String url = "https://chat-service.example/api/ctrl/friend/child" + "?friendId=" + friendId;
        AsyncHttpClient client = createAsyncHttpClient(context);

        client.delete(context, url, ApiDefaultCallback.getAccountHeader(context), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false)) {
                    deferred.resolve(response.toString());
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postAddChildFriend(Context context, String childId, ArrayList<String> addUserEmail) {
        Deferred deferred = new DeferredObject();

        // Adds friends to a child by email. childId goes in the query string and the emails go in
        // the body as {"addUserEmail": [...]}, in list order.
        String url = "https://chat-service.example/api/ctrl/friend/child" + "?childId=" + childId;
        AsyncHttpClient client = createAsyncHttpClient(context);
        JSONObject jsonParams = new JSONObject();
        JSONArray addUserEmailList = new JSONArray();
        for (String email : addUserEmail) {
            addUserEmailList.put(email);
        }

        try {
            jsonParams.put("addUserEmail", addUserEmailList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject postAddChildFriendRes) {
                if (postAddChildFriendRes.has("success") && postAddChildFriendRes.optBoolean("success", false)) {
                    // Resolves with only the first id of friendDataId. optString(0) gives "" when
                    // that array is empty, so that case resolves with an empty string instead of
                    // rejecting.
                    JSONArray friendDataIdArray = postAddChildFriendRes.optJSONArray("friendDataId");
                    String friendDataId = friendDataIdArray.optString(0);
                    deferred.resolve(friendDataId);
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postPublish(Context context, String to, String from, int message_id, String messageString) {
        // Sends a push message straight to the FCM send endpoint on a topic. It uses
        // getFireBaseHeader instead of the account header, and any JSON object reply resolves with
        // its text.
        Deferred deferred = new DeferredObject();

        JSONObject jsonParams = new JSONObject();

        try {

            JSONObject android = new JSONObject();

            JSONObject messageDataObj = new JSONObject();
            messageDataObj.put("data", messageString);
            messageDataObj.put("from", from);
            messageDataObj.put("message_id", message_id);
            JSONObject dataObj = new JSONObject();
            dataObj.put("message", messageDataObj);


            // Example: to "room1", from "u1", message_id 5 and text "hi" build
            // {"to":"/topics/room1","data":{"message":{"data":"hi","from":"u1","message_id":5}},"android":{"ttl":"0s"}}.
            jsonParams.put("to", "/topics/" + to);
            // Only message_id 100 adds priority "high" to the android options; every other id
            // sends no priority field.
            if (message_id == 100) {

                android.put("priority", "high");

            }
            jsonParams.put("data", dataObj);
            // ttl is set for every message, whatever message_id is.
            android.put("ttl", "0s");
            jsonParams.put("android", android);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        // The entity also carries its own Content-Type header, besides the content type argument
        // passed to post.
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, "https://fcm.googleapis.com/fcm/send", getFireBaseHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> syncPostFcmToken(Context context, String fcmToken) {
        // Blocking twin of postFcmToken, with the same body and success check, run through the
        // sync client so the returned promise is already settled.
        Deferred deferred = new DeferredObject<>();

        String url = "https://chat-service.example/api/user/fcmtoken";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", fcmToken);
            // type is sent as the JSON string "4", not as a number.
            jsonParams.put("type", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        SyncHttpClient client = createSyncHttpClient();
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Needs success true to resolve; any other JSON reply rejects with "json parse
                // error".
                if (response != null && response.has("success") && response.optBoolean("success")) {
                    deferred.resolve(response.toString());
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postFcmToken(Context context, String fcmToken) {
        // Asynchronous form of syncPostFcmToken. It is callable from the main thread, where the
        // sync variant would block.
        Deferred deferred = new DeferredObject<>();

        String url = "https://chat-service.example/api/user/fcmtoken";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", fcmToken);
            jsonParams.put("type", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null && response.has("success") && response.optBoolean("success")) {
                    deferred.resolve(response.toString());
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    private static Header[] getFireBaseHeader(Context context) {
        // Builds the single Authorization header for the FCM send call as "key=" followed by the
        // configured server key. Within this class, only postPublish uses it.
        return new Header[]{
                new BasicHeader("Authorization", "key=" + "YOUR_FCM_SERVER_KEY")
        }; // headers使用者的請求的標頭可以被添加在這裡，而不是直接將它們添加到RequestParams
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postStartVideoCall(Context context, String receiver, String channelName, String UUID) {
        // Starts a call to receiverId in the room named by channelName, passing UUID along. Only a
        // reply with success true resolves.
        Deferred deferred = new DeferredObject<>();
        String url = "https://chat-service.example/api/video-call/start";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("receiverId", receiver);
            jsonParams.put("roomId", channelName);
            jsonParams.put("UUID", UUID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false)) {
                    deferred.resolve(response.toString());
                } else {
                    deferred.reject(new Exception("json parse error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // A failure with no JSON body rejects with null instead of an Exception, so fail
                // callbacks on this promise must accept a null value.
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(null);
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();
    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postSendVideoCallCommand(Context context, String receiver, int videoCmd, String token) {
        // Sends a numeric command to receiverId; the token is added only for commands 1 and 2.
        Deferred deferred = new DeferredObject<>();
        String url = "https://chat-service.example/api/video-call/command";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("receiverId", receiver);
            jsonParams.put("videoCmd", videoCmd);

            // Example: videoCmd 1 with token "t" sends {"receiverId", "videoCmd":1, "token":"t"}.
            // videoCmd 3 with the same token, or any command with a null token, leaves token out.
            if (token != null && (videoCmd == 1 || videoCmd == 2))
                jsonParams.put("token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false))
                    deferred.resolve(response.toString());
                else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //-----------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> syncPostSendVideoCallCommand(Context context, String receiver, int videoCmd) {
        // Blocking form of postSendVideoCallCommand that never sends a token, whatever videoCmd
        // is. Otherwise the body and success check match the async form, and the returned promise
        // is already settled.
        Deferred deferred = new DeferredObject<>();
        String url = "https://chat-service.example/api/video-call/command";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("receiverId", receiver);
            jsonParams.put("videoCmd", videoCmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        SyncHttpClient client = createSyncHttpClient();
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false)) {
                    deferred.resolve(response.toString());
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postAddFriend(Context context, String inviteEmail) {
        Deferred deferred = new DeferredObject<>();

        // Invites a friend by sending inviteEmail under the body key friend. On success it
        // resolves with the whole reply text, not just the id.
        String url = "https://chat-service.example/api/friend/invite";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("friend", inviteEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false)) {
                    // Success also needs a non-empty friendDataId string. A reply with success
                    // true but without that id rejects with the same "json parse error".
                    String friendDataId = response.optString("friendDataId", "");
                    if (!android.text.TextUtils.isEmpty(friendDataId))
                        deferred.resolve(response.toString());
                    else
                        deferred.reject(new Exception("json parse error"));
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postCancelAddFriend(Context context, String friendDataId) {
        Deferred deferred = new DeferredObject<>();

        // Cancels an invite. The id goes out under the key friendData, while the reply must echo a
        // non-empty friendDataId to resolve.
        String url = "https://chat-service.example/api/friend/cancel";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("friendData", friendDataId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.has("success") && response.optBoolean("success", false)) {
                    String friendDataCancelId = response.optString("friendDataId", "");
                    if (!android.text.TextUtils.isEmpty(friendDataCancelId))
                        deferred.resolve(response.toString());
                    else
                        deferred.reject(new Exception("json parse error"));
                } else
                    deferred.reject(new Exception("json parse error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

    //--------------------------------------------------------------------------------------------------------

    public static void getSystemVersion(Context context, ApiCallBacks callBack) {
        //取得系統版本資訊
        String url = "https://chat-service.example/api/system/version";
        // Sends the app version, the platform name and the OS release as query parameters, then
        // forwards the reply. Example: app version "2.1.0" on release "13" requests
        // ?version=2.1.0&platform=Android&platformVer=13. Both failure handlers are empty, so on
        // failure the callback is never called.
        AsyncHttpClient client = createAsyncHttpClient(context);
        RequestParams params = new RequestParams();
        // The version here comes from SystemUtils, not from getAppVersion, which only feeds the
        // user agent.
        params.put("version", SystemUtils.FennecMessengerVersion(context));
        String platform = "Android";
        params.put("platform", platform);
        params.put("platformVer", Build.VERSION.RELEASE);
        client.get(context, url, ApiDefaultCallback.getAccountHeader(context), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only success reaches the callback. The code GET_SYSTEM_VERSION is passed through
                // as is.
                callBack.onSuccess(ApiConstant.GET_SYSTEM_VERSION, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------

    public static Promise<String, Exception, Double> postUpdateLanguage(Context context, String language) {
        // Sends the server a language code and, once the server accepts it, stores the caller's
        // code locally.
        Deferred deferred = new DeferredObject();
        String url = "https://chat-service.example/api/user/language";
        // Maps the caller's codes to server codes: "zh" becomes "zhtw", "fr" and "de" pass
        // through, and anything else, such as "ja", becomes "en". language must be non-null, since
        // equals is called on it.
        String selectLanguage = language.equals("zh")? "zhtw" : (language.equals("fr") || language.equals("de")) ? language : "en";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("language", selectLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "utf-8");
        AsyncHttpClient client = createAsyncHttpClient(context);
        client.post(context, url, ApiDefaultCallback.getAccountHeader(context), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The unmapped code is stored, for example "zh" rather than "zhtw", and only on
                // success, so a failed call leaves the stored language unchanged.
                SharedPreferenceUtils.setAppLanguage(context,language);
                deferred.resolve(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                deferred.reject(new Exception(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null)
                    deferred.reject(new Exception(errorResponse.toString()));
                else
                    deferred.reject(new Exception("empty response"));
            }

            @Override
            public void onFinish() {

            }
        });

        return deferred.promise();

    }

}
