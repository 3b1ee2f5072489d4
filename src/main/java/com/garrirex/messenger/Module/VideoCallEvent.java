package com.garrirex.messenger.Module;

/**
 * The video-call signal of a user in the Realtime Database (video-calls/<userId>), written by the
 * chat service. action is the last event for this user (0 = none or already read, 1 accepted,
 * 2 refused, 3 cancelled or hung up, 4 busy, 5 incoming call), from the other party's user id and
 * roomId the chat room of the call.
 */
public class VideoCallEvent {

    public int action;
    public String from;
    public String roomId;

    public VideoCallEvent() {
    }

    public VideoCallEvent(int action) {
        this.action = action;
    }
}
