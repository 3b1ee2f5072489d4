/*
 * Fans watch-setting updates out to a list of listeners. Listeners register on the emitter. An
 * EmittedWatchSettingUpdateCallback that has been given the emitter through setEmitter acts as the
 * single WatchSettingUpdateCallback that a source calls. Each of its methods wraps the call in an
 * Emit lambda, and the emitter replays that lambda on every registered listener. The listener list
 * is the only shared state, and nothing here synchronizes it.
 */
package com.garrirex.messenger.Manager;

import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;

import java.util.ArrayList;

/**
 * Keeps the WatchSettingUpdateCallbacks of one WatchSettingComponent. Its
 * EmittedWatchSettingUpdateCallback passes every watch-setting value on to each of them.
 */
public class WatchSettingUpdateCallbackEmitter {

    /**
     * Listeners in the order they were added. Duplicates are refused on add, so a listener
     * registered twice is notified once per update.
     */
    private final ArrayList<WatchSettingUpdateCallback> callbacks = new ArrayList<>();

    public void addWatchSettingUpdateCallback(WatchSettingUpdateCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeWatchSettingUpdateCallback(WatchSettingUpdateCallback callback) {
        // Removing a listener that was never added does nothing.
        callbacks.remove(callback);
    }

    /**
     * One deferred call to a listener. It lets all the setters share the single loop in emit
     * instead of repeating it.
     */
    private interface Emit {
        void to(WatchSettingUpdateCallback callback);
    }

    // A copy, so a callback may remove itself while being notified.
    private void emit(Emit emit) {
        for (WatchSettingUpdateCallback callback : new ArrayList<>(callbacks)) {
            emit.to(callback);
        }
    }

    /**
     * Forwards each value to every callback of the emitter; nothing is sent before setEmitter.
     */
    public static class EmittedWatchSettingUpdateCallback implements WatchSettingUpdateCallback {

        /**
         * Null until setEmitter is called. Setting it back to null stops forwarding, and setting
         * another emitter redirects all later updates to that emitter's listeners.
         */
        private WatchSettingUpdateCallbackEmitter emitter;

        public void setEmitter(WatchSettingUpdateCallbackEmitter emitter) {
            this.emitter = emitter;
        }

        /**
         * Calls the enclosing class's private emit, which a nested class is allowed to reach.
         */
        private void emit(Emit emit) {
            if (emitter != null) emitter.emit(emit);
        }

        /**
         * Each override captures its arguments in a lambda. Object arguments such as the banTime
         * list or the name and id lists reach every listener as the same reference.
         */
        @Override public void getBanOtherActive(boolean active) { emit(c -> c.getBanOtherActive(active)); }
        @Override public void getBanSchoolActive(boolean active) { emit(c -> c.getBanSchoolActive(active)); }
        @Override public void getBanHolidayActive(boolean active) { emit(c -> c.getBanHolidayActive(active)); }
        @Override public void getBanTime(ArrayList<BanTime> banTime) { emit(c -> c.getBanTime(banTime)); }
        @Override public void getAllowAddDeleteFriends(boolean active) { emit(c -> c.getAllowAddDeleteFriends(active)); }
        @Override public void getNewFriendApproval(boolean active) { emit(c -> c.getNewFriendApproval(active)); }
        @Override public void getVoiceRoaming(boolean active) { emit(c -> c.getVoiceRoaming(active)); }
        @Override public void getAllowToModifyPhoneBook(boolean active) { emit(c -> c.getAllowToModifyPhoneBook(active)); }
        @Override public void getUse3G(boolean active) { emit(c -> c.getUse3G(active)); }
        @Override public void getOtherTurnOff3G(boolean active) { emit(c -> c.getOtherTurnOff3G(active)); }
        @Override public void getSchoolTurnOff3G(boolean active) { emit(c -> c.getSchoolTurnOff3G(active)); }
        @Override public void getUpdateLocation(boolean active) { emit(c -> c.getUpdateLocation(active)); }
        @Override public void getVideoCall(boolean active) { emit(c -> c.getVideoCall(active)); }
        @Override public void getSleepMode(boolean active) { emit(c -> c.getSleepMode(active)); }
        @Override public void getDisturb(boolean active) { emit(c -> c.getDisturb(active)); }
        @Override public void getForwardAllSMS(boolean active) { emit(c -> c.getForwardAllSMS(active)); }
        /**
         * getLocation and getWatchStorage forward several values in one call, so a listener
         * receives the coordinate pair, or all four storage sizes, together.
         */
        @Override public void getLocation(double latitude, double longitude) { emit(c -> c.getLocation(latitude, longitude)); }
        @Override public void getWatchStorage(long app, long music, long photoVideo, long total) { emit(c -> c.getWatchStorage(app, music, photoVideo, total)); }
        @Override public void getWatchPower(long power) { emit(c -> c.getWatchPower(power)); }
        @Override public void getDataRoaming(boolean active) { emit(c -> c.getDataRoaming(active)); }
        @Override public void getOutgoingCallRestriction(boolean active) { emit(c -> c.getOutgoingCallRestriction(active)); }
        @Override public void getIncomingCallRestriction(boolean active) { emit(c -> c.getIncomingCallRestriction(active)); }
        @Override public void getSmsRestrictions(boolean active) { emit(c -> c.getSmsRestrictions(active)); }
        @Override public void getWatchDeviceProductNames(ArrayList<String> names) { emit(c -> c.getWatchDeviceProductNames(names)); }
        @Override public void getWatchDeviceIds(ArrayList<String> ids) { emit(c -> c.getWatchDeviceIds(ids)); }
        @Override public void getPowerSaveMain(long powerSave) { emit(c -> c.getPowerSaveMain(powerSave)); }
        @Override public void getPowerSaveGame(long powerSave) { emit(c -> c.getPowerSaveGame(powerSave)); }
    }
}
