package com.garrirex.messenger.Interface;

import android.content.Context;

/** Result of a REST call: the request code, then the parsed response or the error. */
public interface ApiCallBacks {
    void onSuccess(int task, Object data);
    void onFailure(int task, Object data, Context context);
}
