/*
 * Two no-argument callbacks, one for finishing and one for going back.
 */
package com.garrirex.messenger.Interface;

public interface OnFragmentCallback {
    void onFinishCallback();
    void onBackCallback();
}
