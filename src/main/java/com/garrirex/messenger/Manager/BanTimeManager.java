/*
 * Decides whether the signed-in child is inside an active ban period and broadcasts the result.
 * getChildBanTime resets all state, builds a fresh WatchSettingComponent and asks it to listen for
 * the child's own watch settings. Only the four ban handlers in the settings callback do any work:
 * each stores its value and reruns checkBanTime. checkBanTime emits either the first ban period in
 * force whose category is switched on, or null, to callbacks registered through addUpdateCallback.
 * dispose detaches the callback and the remote listener.
 */
package com.garrirex.messenger.Manager;

import android.content.Context;

import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BanTimeManager {

    /**
     * Null until getChildBanTime runs init for a child user, and replaced with a new instance on
     * every such call.
     */
    @Nullable
    private WatchSettingComponent watchSettingComponent;
    /**
     * Receives every result of checkBanTime, which is either the matching BanTime or null; the
     * constructor is given null as its argument.
     */
    @Nonnull
    private final ValueUpdateBroadcaster<BanTime> banTimeUpdateBroadcaster = new ValueUpdateBroadcaster<>(null);
    /**
     * Category switches fed by the watch settings. banSchoolActive gates entries marked isSchool
     * and banOtherActive gates all other entries; checkBanTime reads only these two flags.
     */
    private boolean banSchoolActive = false;
    private boolean banHolidayActive = false;
    private boolean banOtherActive = false;
    /**
     * Each is set once its matching callback has delivered a value, and init and dispose clear
     * them.
     */
    private boolean isSchoolActiveCallback = false;
    private boolean isOtherActiveCallback = false;
    private boolean isHolidayActiveCallback = false;
    private boolean isBanTimeListCallback = false;
    /**
     * Ban periods in the order the settings delivered them; checkBanTime scans in this order, so
     * an earlier matching entry wins.
     */
    private ArrayList<BanTime> banTimeList = new ArrayList<>();

    public BanTimeManager() {

    }

    public void addUpdateCallback(ValueUpdateBroadcaster.ValueUpdateCallback<BanTime> banTimeUpdateCallback) {
        banTimeUpdateBroadcaster.addUpdateCallback(banTimeUpdateCallback);
    }

    public void removeUpdateCallback(ValueUpdateBroadcaster.ValueUpdateCallback<BanTime> banTimeUpdateCallback) {
        banTimeUpdateBroadcaster.removeUpdateCallback(banTimeUpdateCallback);
    }

    /**
     * Users who are not children get nothing. For a child this restarts the whole listening chain,
     * so calling it again discards the earlier flags and list and starts over.
     */
    public void getChildBanTime(Context context) {
        if (!SharedPreferenceUtils.getUserIsChild(context)) {
            return;
        }

        init();
        // Wraps the stored current user as the Child whose settings are watched, so the child
        // listens to its own settings.
        Child watchSettingChild = new Child();

        watchSettingChild.child = SharedPreferenceUtils.getMyselfUser(context);
        if (watchSettingComponent != null) {
            watchSettingComponent.addFirebaseWatchSettingListener(watchSettingChild);
        }
    }

    /**
     * Clears the list and all flags before attaching, so a ban from an earlier session cannot be
     * emitted until fresh values arrive.
     */
    private void init() {
        banTimeList = new ArrayList<>();
        banSchoolActive = false;
        banHolidayActive = false;
        banOtherActive = false;
        isSchoolActiveCallback = false;
        isOtherActiveCallback = false;
        isHolidayActiveCallback = false;
        isBanTimeListCallback = false;

        watchSettingComponent = new WatchSettingComponent();
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    /**
     * Only the arrival flags are reset here; the ban flags and the list keep their last values
     * until the next init.
     */
    public void dispose() {
        isSchoolActiveCallback = false;
        isOtherActiveCallback = false;
        isHolidayActiveCallback = false;
        isBanTimeListCallback = false;

        if (watchSettingComponent != null) {
            watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
            watchSettingComponent.removeFirebaseWatchSettingListener();
        }
    }

    /**
     * Emits exactly one value per call. Example: the list holds school period S and other period
     * O, both in force now, with banSchoolActive false and banOtherActive true. S is skipped, O is
     * emitted and the method returns. With both flags false, or with no period in force, null is
     * emitted instead.
     */
    private void checkBanTime() {
        for (BanTime banTime : banTimeList) {
            if (BanTime.isAtBanTime(banTime)) {
                if (banTime.isSchool) {
                    if (banSchoolActive) {
                        banTimeUpdateBroadcaster.emitValueUpdates(banTime);
                        return;
                    }
                } else {
                    if (banOtherActive) {
                        banTimeUpdateBroadcaster.emitValueUpdates(banTime);
                        return;
                    }
                }
            }
        }
        // Reached when no entry matched, including when the list is empty.
        banTimeUpdateBroadcaster.emitValueUpdates(null);
    }

    /**
     * Only the four ban handlers below have bodies; every other handler ignores its value.
     */
    private WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getUse3G(boolean use3GActive) {

        }

        @Override
        public void getVoiceRoaming(boolean voiceRoamingActive) {

        }

        @Override
        public void getDataRoaming(boolean dataRoamingActive) {

        }

        @Override
        public void getForwardAllSMS(boolean uploadActive) {

        }

        @Override
        public void getSmsRestrictions(boolean smsRestrictionsActive) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean outgoingCallRestrictionActive) {

        }

        @Override
        public void getIncomingCallRestriction(boolean incomingCallRestrictionActive) {

        }

        @Override
        public void getNewFriendApproval(boolean newFriendApprovalActive) {

        }

        @Override
        public void getUpdateLocation(boolean updateLocationActive) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean allowAddDeleteFriendActive) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean allowToModifyPhoneBookActive) {

        }

        @Override
        public void getDisturb(boolean disturbActive) {

        }

        @Override
        public void getPowerSaveMain(long power) {

        }

        @Override
        public void getPowerSaveGame(long power) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean isSchoolTurnOff3G) {

        }

        @Override
        public void getOtherTurnOff3G(boolean isOtherTurnOff3G) {

        }

        @Override
        public void getBanSchoolActive(boolean isBanSchoolActive) {
            // Each ban handler stores its value and rechecks at once, so a value is emitted on
            // every arrival, even before the other three values have been delivered.
            banSchoolActive = isBanSchoolActive;
            isSchoolActiveCallback = true;
            checkBanTime();
        }

        @Override
        public void getBanHolidayActive(boolean isBanHolidayActive) {
            banHolidayActive = isBanHolidayActive;
            isHolidayActiveCallback = true;
            checkBanTime();
        }

        @Override
        public void getBanOtherActive(boolean isBanOtherActive) {
            banOtherActive = isBanOtherActive;
            isOtherActiveCallback = true;
            checkBanTime();
        }

        @Override
        public void getBanTime(ArrayList<BanTime> banTimes) {
            // The field now refers to the delivered list itself rather than to a copy.
            banTimeList = banTimes;
            isBanTimeListCallback = true;
            checkBanTime();
        }

        @Override
        public void getSleepMode(boolean isSleepModeActive) {

        }

        @Override
        public void getVideoCall(boolean isVideoCallActive) {

        }

        @Override
        public void getLocation(double latitude, double longitude) {

        }

        @Override
        public void getWatchPower(long power) {

        }

        @Override
        public void getWatchStorage(long totalSize, long freeSize, long realSize, long localTotalSize) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> deviceIds) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> productNames) {

        }
    };
}
