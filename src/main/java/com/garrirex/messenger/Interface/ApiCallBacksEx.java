package com.garrirex.messenger.Interface;

/** ApiCallBacks that also hands back an extra value given with the request (e.g. the upload type). */
public interface ApiCallBacksEx extends ApiCallBacks {
    void onSuccess(int task, Object data, Object extra);
}
