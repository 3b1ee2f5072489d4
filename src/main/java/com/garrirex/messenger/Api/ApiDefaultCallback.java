/*
 * Wraps one shared AsyncHttpClient that sends the app's requests to the chat service and reports
 * each reply to a caller's callback under an integer task code. Before each send it applies any
 * JVM proxy settings and shows the shared loading dialog. The dialog is hidden in the response
 * handler's onFinish, which the library runs after success or failure alike. On success the caller
 * gets the parsed JSON object. Failures go through onFailure here, which shows a dialog or a toast
 * built from the reply's errorType or message. The upload methods also pass failures on to the
 * caller, but the button-driven get, post, put and delete report failures only through onFailure.
 */
package com.garrirex.messenger.Api;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.ConnectFailDialog;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.ApiCallBacksEx;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ButtonData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class ApiDefaultCallback extends AsyncHttpClient implements ApiCallBacks {

    /**
     * Every caller shares this instance, so headers added with addHeader stay on this one client
     * for all later requests.
     */
    public static ApiDefaultCallback mInstance = null;
    public static final String TAG = ApiDefaultCallback.class.getSimpleName();

    public static ApiDefaultCallback getInstance() {
        // Created on first use and set up only once: redirects are followed, the library gets at
        // most one retry with a 3000 ms retry timeout, and the user agent names the Android
        // release.
        if(mInstance == null) {
            mInstance = new ApiDefaultCallback();
            mInstance.setEnableRedirects(true);
            mInstance.setMaxRetriesAndTimeout(1, 3000);
            mInstance.setUserAgent("Android " + Build.VERSION.RELEASE);
        }
        return mInstance;
    }

    private void setProxy(Context context){

        // Reads the standard JVM proxy properties. With no port set the port becomes -1 and no
        // proxy is applied. A host plus port "8080" routes requests through that proxy. A
        // non-numeric port makes parseInt throw NumberFormatException.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        int port = Integer.parseInt( proxyPort != null ? proxyPort : "-1");
        if(!TextUtils.isEmpty(proxyHost) && port > 0){
            setProxy(proxyHost,port);
        }
    }

    protected void startRequest(Context context){
        // Called just before each send; the matching hide comes from the handler's onFinish
        // through the method below.
        LoadingProgressDialog.getInstance().show(context);
    }

    protected void onFinish(){
        LoadingProgressDialog.getInstance().hide();
    }

    /**
     * Takes no action; replies reach callers through each handler's own onSuccess, not through
     * this method.
     */
    public void onSuccess(int task, final Object data){

    }

    /**
     * null data (no response body) or a non-JSON body shows the connection-failure dialog. A body with no
     * "success" field counts as success and shows nothing. Any exception is printed and swallowed.
     */
    public void onFailure(int task , final Object data, Context context){

        try {

            JSONObject jResp = null;

            // The String failure handlers pass plain text or null here. Neither is a JSONObject,
            // so those failures always end in the connection-failure branch.
            if (data instanceof JSONObject) {
                jResp = (JSONObject) data;
            }
            if(jResp == null){
                ConnectFailDialog.getConnectFailDialog().show(context);


            }else {
                // optBoolean defaults to true, so only a success value that reads as false goes on
                // to error handling.
                if(!jResp.optBoolean("success", true)) {

                    // A code that ApiErrorMessage maps to 0 is unknown and falls to the message
                    // branch. For example, {"success":false,"errorType":"other","message":"Try
                    // later"} shows the toast "Try later". A reply with neither a known code nor a
                    // message shows nothing.
                    if(jResp.has("errorType") && ApiErrorMessage.getErrorMsg(jResp.optString("errorType")) != 0 ) {
                        int resId = ApiErrorMessage.getErrorMsg(jResp.optString("errorType"));
                        // An Activity gets a dialog with one OK button; any other context, such as
                        // the application context, gets a toast.
                        if(context instanceof  Activity){
                            BasicDialogData basicDialogData = new BasicDialogData(context.getResources().getString(resId),
                                    context.getResources().getString(R.string.dialog_ok),
                                    "");
                            openDialog(((Activity)context),basicDialogData,"",null);
                        }else {
                            Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
                        }
                    }

                    else if(jResp.has("message")){
                        String strMessage = jResp.optString("message", "");
                        Toast.makeText(context, strMessage,Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "task: " + Integer.toString(task) + "; data: " + data.toString());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    private void openDialog(Activity activity , BasicDialogData dialogData, String fbTitle, Drawable imgDrawable){

        Bundle bundle = new Bundle();
        // The dialog data travels in the fragment's arguments under the simple class name of
        // BasicDialogData.
        bundle.putParcelable(BasicDialogData.class.getSimpleName(),dialogData);
        CustomBasicDialogFragment fragment = new CustomBasicDialogFragment();
        fragment.setArguments(bundle);
        // The activity must be a FragmentActivity. Otherwise the ClassCastException reaches the
        // catch in onFailure and is only printed.
        fragment.showDialog(((FragmentActivity)activity).getSupportFragmentManager(), fbTitle, imgDrawable);
    }

    /**
     * Builds the account header pair for a single request from the stored token array: index 0 is
     * the account and index 1 is the token. The preference is read once per header.
     */
    public static Header[] getAccountHeader(Context context){
        Header [] headers = new Header[2];
        headers[0] = new BasicHeader("account", SharedPreferenceUtils.getAccountTokenFromPreference(context)[0]);
        headers[1] = new BasicHeader("accounttoken",SharedPreferenceUtils.getAccountTokenFromPreference(context)[1]);
        return headers;
    }

    /**
     * Task code POST_UPLOAD_PHOTO. Unlike the overload below, success also passes back the caller's
     * type.
     */
    public void postUploadImage(final Context context, File file, final ApiCallBacksEx callback, final String type){
        setProxy(context);
        RequestParams params = new RequestParams();
        try{

            // A file that cannot be opened is printed, and the upload still goes out without the
            // photo part.
            params.put("photo",file,"image/jpg");

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        startRequest(context);
        // Because params holds a file, the library sends the body as multipart form data.
        post(context , "https://chat-service.example/api/" + "file/photo" ,  params , new JsonHttpResponseHandler(){
            @Override
            public void onFinish() {
                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a reply body that parses as a JSON object reaches this method; other body
                // shapes go to handler overloads that are not overridden here.
                callback.onSuccess(ApiConstant.POST_UPLOAD_PHOTO, response,type);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
                // The shared handler runs first, so the user sees the error before the caller's
                // own onFailure gets the same data.
                ApiDefaultCallback.this.onFailure(ApiConstant.POST_UPLOAD_PHOTO , data, context);
                callback.onFailure(ApiConstant.POST_UPLOAD_PHOTO, data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                ApiDefaultCallback.this.onFailure(ApiConstant.POST_UPLOAD_PHOTO, response, context);
                callback.onFailure(ApiConstant.POST_UPLOAD_PHOTO, response, context);
            }
        });
    }

    /**
     * Same upload as the overload above, for callers that need no type echoed back. Failures still
     * reach both the shared handler and the caller.
     */
    public void postUploadImage(final Context context, File file, final ApiCallBacks callback){
        setProxy(context);
        RequestParams params = new RequestParams();
        try{

            params.put("photo",file,"image/jpg");

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        startRequest(context);
        post(context , "https://chat-service.example/api/" + "file/photo" ,  params , new JsonHttpResponseHandler(){
            @Override
            public void onFinish() {
                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_UPLOAD_PHOTO, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
                ApiDefaultCallback.this.onFailure(ApiConstant.POST_UPLOAD_PHOTO , data, context);
                callback.onFailure(ApiConstant.POST_UPLOAD_PHOTO, data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                ApiDefaultCallback.this.onFailure(ApiConstant.POST_UPLOAD_PHOTO, response, context);
                callback.onFailure(ApiConstant.POST_UPLOAD_PHOTO, response, context);
            }
        });
    }

    public void postUploadVoice(final Context context, File audioFile , final ApiCallBacks callback){

        setProxy(context);
        RequestParams params = new RequestParams();
        // These headers are added to the shared client, not just this request, so every later
        // request through this instance also carries them.
        this.addHeader("account", SharedPreferenceUtils.getAccountTokenFromPreference(context)[0]);
        this.addHeader("accounttoken", SharedPreferenceUtils.getAccountTokenFromPreference(context)[1]);

        try {
            // Task code POST_UPLOAD_VOICE. A missing file still sends the request, with no voice
            // part.
            params.put("voice", audioFile,"audio/mp3");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        startRequest(context);
        post(context, "https://chat-service.example/api/" + "file/voice",  params , new JsonHttpResponseHandler(){

            @Override
            public void onFinish() {
                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(ApiConstant.POST_UPLOAD_VOICE, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
                ApiDefaultCallback.this.onFailure(ApiConstant.POST_UPLOAD_VOICE , data, context);
                callback.onFailure(ApiConstant.POST_UPLOAD_VOICE, data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                ApiDefaultCallback.this.onFailure(ApiConstant.POST_UPLOAD_VOICE, response, context);
                callback.onFailure(ApiConstant.POST_UPLOAD_VOICE, response, context);
            }
        });
    }



    /**
     * Calls the API endpoint described by the given ButtonData
     * @param button (endpoint, HTTP method and body of the request)
     */
    public void callApiFromButtonData (final Context context , ButtonData button, ApiCallBacks callback) {
        setProxy(context);
        // The endpoint is appended to the service base path exactly as given, with no separator
        // added.
        String url = "https://chat-service.example/api/" + button.endpoint;
        RequestParams params = new RequestParams();
        this.addHeader("account", SharedPreferenceUtils.getAccountTokenFromPreference(context)[0]);
        this.addHeader("accounttoken", SharedPreferenceUtils.getAccountTokenFromPreference(context)[1]);

        // The method must match exactly, in upper case. Any other value sends nothing and never
        // calls the callback, and a null method throws NullPointerException.
        switch (button.method) {
            // GET sends an empty parameter set; button.body is read only for POST and PUT.
            case "GET":
                get(context, ApiConstant.CALL_API_FROM_BUTTON_DATA, url, params, callback);
                break;
            case "POST":
                // The body is sent as UTF-8 with content type application/json. Results report
                // under task code CALL_API_FROM_BUTTON_DATA.
                post(context, ApiConstant.CALL_API_FROM_BUTTON_DATA, url, new StringEntity(button.body, "utf-8"), callback);
                break;
            case "PUT":
                put(context, ApiConstant.CALL_API_FROM_BUTTON_DATA, url, new StringEntity(button.body, "utf-8"), callback);
                break;
            case "DELETE":
                // DELETE uses only the URL and headers; the button's body is not sent.
                delete(context,ApiConstant.CALL_API_FROM_BUTTON_DATA,url,callback);
                break;
        }
    }

    /**
     * Sends the request with the account headers and reports the result under the given api constant
     */

    private void get(final Context context , final int apiConstatnt,String url , RequestParams params, final ApiCallBacks callback) {
        // Each request helper sets the proxy and user agent again, shows the loading dialog and
        // then sends, in that order, using the account headers built for this request.
        setProxy(context);
        setUserAgent("Android " + Build.VERSION.RELEASE);
        startRequest(context);
        get(context, url, getAccountHeader(context), params, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {

                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                callback.onSuccess(apiConstatnt, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {

                // The caller's callback is not told about failures here; only the shared dialog or
                // toast reports them.
                ApiDefaultCallback.this.onFailure(apiConstatnt , data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                ApiDefaultCallback.this.onFailure(apiConstatnt, response, context);
            }
        });
    }

    private void post(final Context context, final int apiConstatnt, String url, HttpEntity data, final ApiCallBacks callback) {
        setProxy(context);
        setUserAgent("Android " + Build.VERSION.RELEASE);
        startRequest(context);
        // The entity is labelled application/json whatever it holds; put below does the same.
        post(context, url, getAccountHeader(context), data, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {

                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onSuccess(apiConstatnt, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {

                ApiDefaultCallback.this.onFailure(apiConstatnt , data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                ApiDefaultCallback.this.onFailure(apiConstatnt, response, context);
            }
        });
    }

    private void put(final Context context, final int apiConstatnt, String url, HttpEntity data, final ApiCallBacks callback) {
        setProxy(context);
        setUserAgent("Android " + Build.VERSION.RELEASE);
        startRequest(context);
        put(context, url, getAccountHeader(context), data, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {

                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                callback.onSuccess(apiConstatnt, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
                ApiDefaultCallback.this.onFailure(apiConstatnt , data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                ApiDefaultCallback.this.onFailure(apiConstatnt, response, context);
            }
        });
    }

    private void delete(final Context context,final int apiConstatnt, String url, final ApiCallBacks callback) {
        setProxy(context);
        setUserAgent("Android " + Build.VERSION.RELEASE);
        startRequest(context);
        // Null parameters mean the URL goes out unchanged, with no query string.
        delete(context, url, getAccountHeader(context), null, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {

                ApiDefaultCallback.this.onFinish();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                callback.onSuccess(apiConstatnt, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
                ApiDefaultCallback.this.onFailure(apiConstatnt , data, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                ApiDefaultCallback.this.onFailure(apiConstatnt, response, context);
            }
        });
    }
}
