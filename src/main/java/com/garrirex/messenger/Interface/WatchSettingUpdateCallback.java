/*
 * Each setting has its own method, and its value arrives already decoded into a plain type. On/off
 * switches come as booleans and power values as longs, location as a latitude/longitude pair, and
 * ban times, device ids and product names as lists. An implementer that does not show a setting
 * leaves that method empty.
 */
package com.garrirex.messenger.Interface;

import com.garrirex.messenger.Module.BanTime;

import java.util.ArrayList;

/** Live values of a child's watch settings (Firebase watch-settings node). */
public interface WatchSettingUpdateCallback {
    void getBanOtherActive(boolean active);
    void getBanSchoolActive(boolean active);
    void getBanHolidayActive(boolean active);
    void getBanTime(ArrayList<BanTime> banTime);
    void getAllowAddDeleteFriends(boolean active);
    void getNewFriendApproval(boolean active);
    void getVoiceRoaming(boolean active);
    void getAllowToModifyPhoneBook(boolean active);
    void getUse3G(boolean active);
    void getOtherTurnOff3G(boolean active);
    void getSchoolTurnOff3G(boolean active);
    void getUpdateLocation(boolean active);
    void getVideoCall(boolean active);
    void getSleepMode(boolean active);
    void getDisturb(boolean active);
    void getForwardAllSMS(boolean active);
    void getLocation(double latitude, double longitude);
    /**
     * Four storage figures of one reading arrive together in a single call.
     */
    void getWatchStorage(long app, long music, long photoVideo, long total);
    void getWatchPower(long power);
    void getDataRoaming(boolean active);
    void getOutgoingCallRestriction(boolean active);
    void getIncomingCallRestriction(boolean active);
    void getSmsRestrictions(boolean active);
    void getWatchDeviceProductNames(ArrayList<String> names);
    void getWatchDeviceIds(ArrayList<String> ids);
    void getPowerSaveMain(long powerSave);
    void getPowerSaveGame(long powerSave);
}
