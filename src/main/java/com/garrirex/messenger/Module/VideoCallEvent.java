package com.garrirex.messenger.Module;

/**
 * The event node of a video call in the Realtime Database (video-calls/<callId>). action is the
 * last call command (0 = none yet, 1 accepted, 2 refused, 3 cancelled).
 */
public class VideoCallEvent {

    public int action;

    public VideoCallEvent() {
    }

    public VideoCallEvent(int action) {
        this.action = action;
    }
}
