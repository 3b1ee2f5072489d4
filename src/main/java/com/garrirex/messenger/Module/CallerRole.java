package com.garrirex.messenger.Module;

/**
 * Side of a video call: the Caller hears the ring-back tone, the Callee the ringtone.
 */
public enum CallerRole {
    Caller,
    Callee
}
