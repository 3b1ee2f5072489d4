/*
 * Mirrors one child's watch settings from the Firebase Realtime Database into fields and hands
 * each change to a callback whose base class is bound to the emitter that
 * WatchSettingUpdateCallback instances register with. addFirebaseWatchSettingListener attaches
 * child listeners to watch-settings/<child id> and to its ctrlPermission node, and updateValue or
 * updatePermissionValue routes each arriving key to the matching method of
 * watchSettingUpdateCallback, which passes the value to its base method and then stores it here. A
 * watchDeviceIds update also attaches a listener to the first device's watchInfos entry for
 * storage, power and location. registerLocatePhoneSignal starts a separate value listener that
 * picks a location from watchInfos, and the locatePhone flag keeps the per-device listener from
 * reporting location while it is set.
 */
package com.garrirex.messenger.Manager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Component to get Watch Setting from firebase database
 */
public class WatchSettingComponent {

    public static final String TAG = WatchSettingComponent.class.getSimpleName();

    /**
     * Mirrored restriction flags: each starts false and changes only when its key arrives and
     * passes through watchSettingUpdateCallback.
     */
    private boolean banHolidayActive = false;
    private boolean banSchoolActive = false;
    private boolean otherTimeRestriction = false;
    private boolean schoolTurnOff3G = false;
    private boolean otherTurnOff3G = false;
    /**
     * The banTime case clears and refills this list, then getBanTime stores the same reference
     * back, so one list instance is reused across updates.
     */
    private ArrayList<BanTime> banTimeArrayList = new ArrayList<>();

    /**
     * Shared by three paths: intentGetData may replace it, the watchDeviceIds key clears and
     * refills it, and phoneLocationEventListener reads it to filter watchInfos entries.
     */
    private ArrayList<String> watchDeviceIds = new ArrayList<>();
    private ArrayList<String> watchDeviceProductNames = new ArrayList<>();
    /**
     * Public permission values keep these defaults until the matching ctrlPermission child is
     * delivered, then hold the last value received.
     */
    public boolean allowAddDeleteFriends = true;
    public boolean newFriendApproval = false;
    public boolean allowToModifyPhoneBook = true;
    public boolean incomingCallRestriction = true;
    public boolean outgoingCallRestriction = true;
    public boolean smsRestrictions = true;
    public boolean forwardAllSMS = true;
    public boolean disturb = true;
    public boolean videoCall = true;
    public boolean use3G = true;
    public boolean voiceRoaming = true;
    public boolean dataRoaming = true;
    public boolean sleepMode = true;
    /**
     * Defaults until powerSaveGame or powerSaveMain arrives; the database values come through as
     * Long and are unboxed into these fields.
     */
    public long powerSaveGame = 30;
    public long powerSaveMain = 15;
    /**
     * Last location passed to getLocation, from either the per-device info listener or the
     * locate-phone listener.
     */
    private double latitude = 1000;
    private double longitude = 1000;
    /**
     * Storage figures are written together by getWatchStorage from the four children of the space
     * node.
     */
    private long available = 0;
    private long music = 0;
    private long photoVideo = 0;
    private long system = 0;
    private long power = 0;
    /**
     * While true, the location key from the per-device info listener is ignored, so location comes
     * only from phoneLocationEventListener.
     */
    private boolean locatePhone = false;
    /**
     * Mirrors ctrl/updateLocation from the settings node.
     */
    private boolean updateLocation = false;

    /**
     * Set only by addFirebaseWatchSettingListener; removeFirebaseWatchSettingListener does nothing
     * while it is still null.
     */
    private DatabaseReference mDatabase;
    /**
     * Points at the settings node; each addFirebaseWatchSettingListener call reassigns it.
     */
    private Query mQuery;
    /**
     * The watchInfos/<first device id> query the info listener is attached to; it remains assigned
     * after its listener is removed.
     */
    private Query mInfoQuery;
    private Query mPerQuery;
    /**
     * Stays null until registerLocatePhoneSignal runs, which makes unregisterLocatePhoneSignal a
     * no-op before that.
     */
    private Query infoQuery = null;

    // Emitter of watch setting updates to registered callbacks
    private WatchSettingUpdateCallbackEmitter watchSettingUpdateCallbackEmitter = new WatchSettingUpdateCallbackEmitter();
    /**
     * Holds each settings listener created by addFirebaseWatchSettingListener so removal can
     * detach the exact instances that were added.
     */
    private ArrayList<ChildEventListener> childEventListeners = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so watchSettingUpdateCallback already
     * exists here even though it is declared at the end of the class.
     */
    public WatchSettingComponent() {
        watchSettingUpdateCallback.setEmitter(watchSettingUpdateCallbackEmitter);
    }

    /**
     * Acts only when the extras contain the User.TAG key; then locate_phone (default false) sets
     * locatePhone, and only a true value replaces watchDeviceIds with the device_list extra.
     */
    public void intentGetData(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(User.TAG)) {
                locatePhone = intent.getExtras().getBoolean("locate_phone", false);
                if (locatePhone) {
                    watchDeviceIds = (ArrayList<String>) intent.getExtras()
                            .getSerializable("device_list");
                }
                Log.d(TAG, "child is from ChatBasicActivity locate");
            }
        }
    }

    /**
     * Affects only location entries delivered after the change; already stored coordinates are
     * kept.
     */
    public void setLocatePhone(boolean locatePhone) {
        this.locatePhone = locatePhone;
    }

    /**
     * Registration is delegated to the emitter that the constructor bound to
     * watchSettingUpdateCallback.
     */
    public void addWatchSettingUpdateCallback(WatchSettingUpdateCallback callback) {
        watchSettingUpdateCallbackEmitter.addWatchSettingUpdateCallback(callback);
    }

    public void removeWatchSettingUpdateCallback(WatchSettingUpdateCallback callback) {
        watchSettingUpdateCallbackEmitter.removeWatchSettingUpdateCallback(callback);
    }

    /**
     * Returns the live list rather than a copy, so later watchDeviceIds updates clear and refill
     * what the caller holds.
     */
    public ArrayList<String> getWatchDeviceIds() {
        return watchDeviceIds;
    }

    /**
     * Returns the last mirrored value, false until banSchoolActive has been delivered.
     */
    public boolean getBanSchoolActive() {
        return banSchoolActive;
    }

    public boolean getOtherTimeRestriction() {
        return otherTimeRestriction;
    }

    // Add firebase listener to watch settings
    public void addFirebaseWatchSettingListener(Child child) {
        // Requires child.child to be non-null, since its _id is the key under watch-settings for
        // every query built here.
        Log.d(TAG, "addFirebaseWatchSettingListener, child._id = " + child.child._id);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mQuery = mDatabase.child("watch-settings").child(child.child._id);
        // A new listener is made per call so it captures this child, which updateValue needs for
        // ban-time ownership and the watchInfos path.
        ChildEventListener childEventListener = getChildEventListener(child);
        childEventListeners.add(childEventListener);
        // Firebase first calls onChildAdded for each existing child, so initial values load
        // through the same updateValue path as later changes.
        mQuery.addChildEventListener(childEventListener);

        // ctrlPermission is also a child of the settings node and reaches updateValue, where no
        // case matches it; its own listener here delivers the individual permission keys.
        mPerQuery = mDatabase.child("watch-settings").child(child.child._id).child("ctrlPermission");
        mPerQuery.addChildEventListener(mPermissionEventListener);
    }

    /**
     * Both add and change events go to updateValue, so a changed key overwrites the stored value
     * exactly as a first load does.
     */
    private ChildEventListener getChildEventListener(Child child) {
        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildAdded");
                updateValue(child, dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildChanged");
                updateValue(child, dataSnapshot);
            }

            // Removal and move events are only logged; fields keep their last value after a key
            // disappears.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved");
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildMoved");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled");
            }
        };
    }

    /**
     * Routes each top-level key of the settings node to its callback method; keys with no case,
     * such as ctrlPermission and watchInfos, are ignored here.
     */
    private void updateValue(Child child, DataSnapshot dataSnapshot) {
        switch (dataSnapshot.getKey()) {
            case "banHolidayActive":
                // The cast and unboxing require the stored value to be a non-null boolean.
                watchSettingUpdateCallback.getBanHolidayActive((Boolean) dataSnapshot.getValue());
                break;
            case "banSchoolActive":
                watchSettingUpdateCallback.getBanSchoolActive((Boolean) dataSnapshot.getValue());
                break;
            case "turnOff3G":
                watchSettingUpdateCallback.getSchoolTurnOff3G((Boolean) dataSnapshot.getValue());
                break;
            case "turnOff3GForOtherRestriction":
                watchSettingUpdateCallback.getOtherTurnOff3G((Boolean) dataSnapshot.getValue());
                break;
            case "otherTimeRestriction":
                watchSettingUpdateCallback.getBanOtherActive((Boolean) dataSnapshot.getValue());
                break;
            case "ctrl":
                // ctrl is an object node; only its updateLocation child is read.
                watchSettingUpdateCallback.getUpdateLocation((Boolean) dataSnapshot.child("updateLocation").getValue());
                break;
            case "banTime":
                // Clearing before refilling makes the list match the node exactly: with three
                // stored entries and one deleted, the next delivery leaves two.
                banTimeArrayList.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String id = data.getKey();
                    // dataSnapshot.child(id) is the same node as data, so each BanTime is built
                    // from its own entry and keyed by that entry's id.
                    banTimeArrayList.add(createBanTime(child, id, dataSnapshot.child(id)));
                }
                watchSettingUpdateCallback.getBanTime(banTimeArrayList);
                break;
            case "watchDeviceIds":
                // Ids are collected in the snapshot's child order, and index 0 decides which
                // device's info listener is attached below.
                watchDeviceIds.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String id = data.getKey();
                    watchDeviceIds.add((String) dataSnapshot.child(id).getValue());
                }
                watchSettingUpdateCallback.getWatchDeviceIds(watchDeviceIds);
                // Only the first device's watchInfos is followed. Each watchDeviceIds update
                // detaches the info listener from the previous query before attaching it again,
                // so mInfoQuery holds the only attached query, which is detached on removal.
                if (mInfoQuery != null) {
                    mInfoQuery.removeEventListener(mWatchInfoEventListener);
                }
                // With an empty list the info listener stays detached after the removal above, so
                // storage, power and location stop updating.
                if (watchDeviceIds.size() > 0) {
                    mInfoQuery = mDatabase.child("watch-settings").child(child.child._id)
                            .child("watchInfos").child(watchDeviceIds.get(0));
                    mInfoQuery.addChildEventListener(mWatchInfoEventListener);
                }
                break;
            case "watchProductNames":
                // Cleared and refilled from the node's values in child order, like the device id
                // list above.
                watchDeviceProductNames.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String id = data.getKey();
                    watchDeviceProductNames.add((String) dataSnapshot.child(id).getValue());
                }
                watchSettingUpdateCallback.getWatchDeviceProductNames(watchDeviceProductNames);
                break;
        }
    }

    /**
     * A single shared instance, so removeFirebaseWatchSettingListener can detach it by reference.
     */
    private final ChildEventListener mPermissionEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            updatePermissionValue(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            updatePermissionValue(dataSnapshot);
        }

        // Removed permission keys are ignored, so the public field keeps its last value.
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Maps each ctrlPermission key to its callback method; unlisted keys are ignored.
     */
    private void updatePermissionValue(DataSnapshot dataSnapshot) {
        switch (dataSnapshot.getKey()) {
            case "allowAddDeleteFriends":
                watchSettingUpdateCallback.getAllowAddDeleteFriends((Boolean) dataSnapshot.getValue());
                break;
            case "newFriendApproval":
                watchSettingUpdateCallback.getNewFriendApproval((Boolean) dataSnapshot.getValue());
                break;
            case "allowToModifyPhoneBook":
                watchSettingUpdateCallback.getAllowToModifyPhoneBook((Boolean) dataSnapshot.getValue());
                break;
            case "incomingCallRestriction":
                watchSettingUpdateCallback.getIncomingCallRestriction((Boolean) dataSnapshot.getValue());
                break;
            case "outgoingCallRestriction":
                watchSettingUpdateCallback.getOutgoingCallRestriction((Boolean) dataSnapshot.getValue());
                break;
            case "smsRestrictions":
                watchSettingUpdateCallback.getSmsRestrictions((Boolean) dataSnapshot.getValue());
                break;
            case "forwardAllSMS":
                watchSettingUpdateCallback.getForwardAllSMS((Boolean) dataSnapshot.getValue());
                break;
            case "disturb":
                watchSettingUpdateCallback.getDisturb((Boolean) dataSnapshot.getValue());
                break;
            case "videoCall":
                watchSettingUpdateCallback.getVideoCall((Boolean) dataSnapshot.getValue());
                break;
            case "use3G":
                watchSettingUpdateCallback.getUse3G((Boolean) dataSnapshot.getValue());
                break;
            case "voiceRoaming":
                watchSettingUpdateCallback.getVoiceRoaming((Boolean) dataSnapshot.getValue());
                break;
            case "dataRoaming":
                watchSettingUpdateCallback.getDataRoaming((Boolean) dataSnapshot.getValue());
                break;
            case "sleepMode":
                watchSettingUpdateCallback.getSleepMode((Boolean) dataSnapshot.getValue());
                break;
            case "powerSaveGame":
                // Firebase returns whole numbers as Long, which is why these two keys are cast to
                // Long, not Boolean.
                watchSettingUpdateCallback.getPowerSaveGame((Long) dataSnapshot.getValue());
                break;
            case "powerSaveMain":
                watchSettingUpdateCallback.getPowerSaveMain((Long) dataSnapshot.getValue());
                break;
        }
    }

    /**
     * One instance is moved between queries as the first device id changes, so removing it by
     * reference detaches the previous query.
     */
    private ChildEventListener mWatchInfoEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            updateWatchInfoValue(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            updateWatchInfoValue(dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Handles the children of watchInfos/<first device id>: space, power and location.
     */
    private void updateWatchInfoValue(DataSnapshot dataSnapshot) {
        switch (dataSnapshot.getKey()) {
            case "space":
                // Each cast unboxes a Long, so all four children of space must be present before
                // getWatchStorage fires once with the set.
                available = (long) dataSnapshot.child("available").getValue();
                music = (long) dataSnapshot.child("music").getValue();
                photoVideo = (long) dataSnapshot.child("photoVideo").getValue();
                system = (long) dataSnapshot.child("system").getValue();
                watchSettingUpdateCallback.getWatchStorage(available, music, photoVideo, system);
                break;
            case "power":
                watchSettingUpdateCallback.getWatchPower((Long) dataSnapshot.getValue());
                break;
            case "location":
                // Skipped in locate-phone mode so this listener cannot overwrite the location
                // picked by phoneLocationEventListener.
                if (!locatePhone) {
                    watchSettingUpdateCallback.getLocation((Double) dataSnapshot.child("latitude").getValue(),
                            (Double) dataSnapshot.child("longitude").getValue());
                }
                break;
        }
    }

    // Remove firebase database listeners from watch setting
    public void removeFirebaseWatchSettingListener() {
        // A null mDatabase means addFirebaseWatchSettingListener never ran, so there is nothing to
        // detach.
        if (mDatabase != null) {
            if (mQuery != null) {
                // Walking from the end keeps unvisited indices stable while removing: with two
                // listeners it removes index 1, then index 0, leaving the list empty.
                for (int i = childEventListeners.size() - 1; i >= 0; i--) {
                    mQuery.removeEventListener(childEventListeners.get(i));
                    childEventListeners.remove(i);
                }
            }
            if (mPerQuery != null) {
                mPerQuery.removeEventListener(mPermissionEventListener);
            }
            // The locate-phone value listener is not handled here; unregisterLocatePhoneSignal
            // detaches it separately.
            if (mInfoQuery != null) {
                mInfoQuery.removeEventListener(mWatchInfoEventListener);
            }
        }
    }

    // Create a ban time object from the snapshot with its id and child id
    private BanTime createBanTime(Child child, String id, DataSnapshot dataSnapshot) {
        // Firebase maps the node's fields onto BanTime by name; the node key and the child id are
        // not stored inside the node, so they are set afterward.
        BanTime banTime = dataSnapshot.getValue(BanTime.class);
        banTime._id = id;
        banTime.child = child.child._id;
        return banTime;
    }

    /**
     * Attaches a value listener to the whole watchInfos node, so every change under any device
     * re-runs the selection in onDataChange.
     */
    public void registerLocatePhoneSignal(Child child) {
        infoQuery = FirebaseDatabase.getInstance().getReference().child("watch-settings")
                .child(child.child._id)
                .child("watchInfos");
        infoQuery.addValueEventListener(phoneLocationEventListener);
    }

    private final ValueEventListener phoneLocationEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Picks the first watchInfos entry that has a location child. When watch ids are
            // known, an entry is taken only when its key is none of the listed ids. For
            // example, with ids ["w1"] and entries w1 and p1 both holding a location, p1 is
            // chosen. With no known ids, the first entry with a location is chosen.
            String deviceId = "";
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                String key = data.getKey();
                if (watchDeviceIds.size() > 0) {
                    for (String item : watchDeviceIds) {
                        if (!watchDeviceIds.contains(key)) {
                            if (dataSnapshot.child(key).hasChild("location")) {
                                deviceId = key;
                                break;
                            }
                        }
                    }
                    // An entry that does not qualify moves on to the next key; the first
                    // qualifying one ends the scan.
                    if (TextUtils.isEmpty(deviceId)) continue;
                    break;
                } else {
                    if (dataSnapshot.child(key).hasChild("location")) {
                        deviceId = key;
                        break;
                    }
                }
            }
            // When no entry qualifies, getLocation is not called and the previous latitude and
            // longitude stay in place.
            if(!TextUtils.isEmpty(deviceId))
                watchSettingUpdateCallback.getLocation(
                        (double) dataSnapshot.child(deviceId).child("location").child("latitude").getValue(),
                        (double) dataSnapshot.child(deviceId).child("location").child("longitude").getValue());
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Detaches only the locate-phone listener; the settings listeners need
     * removeFirebaseWatchSettingListener.
     */
    public void unregisterLocatePhoneSignal() {
        if (infoQuery != null)infoQuery.removeEventListener(phoneLocationEventListener);
    }

    /**
     * Every override passes the value to the base method first, then copies it into the matching
     * field of the outer component, so the getters here reflect the last delivered value.
     */
    private final WatchSettingUpdateCallbackEmitter.EmittedWatchSettingUpdateCallback watchSettingUpdateCallback =
            new WatchSettingUpdateCallbackEmitter.EmittedWatchSettingUpdateCallback() {
                @Override
                public void getBanHolidayActive(boolean banHolidayActive) {
                    super.getBanHolidayActive(banHolidayActive);
                    WatchSettingComponent.this.banHolidayActive = banHolidayActive;
                }
                @Override
                public void getBanSchoolActive(boolean banSchoolActive) {
                    super.getBanSchoolActive(banSchoolActive);
                    WatchSettingComponent.this.banSchoolActive = banSchoolActive;
                }
                @Override
                public void getBanOtherActive(boolean otherTimeRestriction) {
                    super.getBanOtherActive(otherTimeRestriction);
                    WatchSettingComponent.this.otherTimeRestriction = otherTimeRestriction;
                }
                @Override
                public void getAllowAddDeleteFriends(boolean allowAddDeleteFriends) {
                    super.getAllowAddDeleteFriends(allowAddDeleteFriends);
                    WatchSettingComponent.this.allowAddDeleteFriends = allowAddDeleteFriends;
                }
                @Override
                public void getNewFriendApproval(boolean newFriendApproval) {
                    super.getNewFriendApproval(newFriendApproval);
                    WatchSettingComponent.this.newFriendApproval = newFriendApproval;
                }
                @Override
                public void getAllowToModifyPhoneBook(boolean allowToModifyPhoneBook) {
                    super.getAllowToModifyPhoneBook(allowToModifyPhoneBook);
                    WatchSettingComponent.this.allowToModifyPhoneBook = allowToModifyPhoneBook;
                }
                @Override
                public void getIncomingCallRestriction(boolean incomingCallRestriction) {
                    super.getIncomingCallRestriction(incomingCallRestriction);
                    WatchSettingComponent.this.incomingCallRestriction = incomingCallRestriction;
                }
                @Override
                public void getOutgoingCallRestriction(boolean outgoingCallRestriction) {
                    super.getOutgoingCallRestriction(outgoingCallRestriction);
                    WatchSettingComponent.this.outgoingCallRestriction = outgoingCallRestriction;
                }
                @Override
                public void getSmsRestrictions(boolean smsRestrictions) {
                    super.getSmsRestrictions(smsRestrictions);
                    WatchSettingComponent.this.smsRestrictions = smsRestrictions;
                }
                @Override
                public void getForwardAllSMS(boolean forwardAllSMS) {
                    super.getForwardAllSMS(forwardAllSMS);
                    WatchSettingComponent.this.forwardAllSMS = forwardAllSMS;
                }
                @Override
                public void getDisturb(boolean disturb) {
                    super.getDisturb(disturb);
                    WatchSettingComponent.this.disturb = disturb;
                }
                @Override
                public void getVideoCall(boolean videoCall) {
                    super.getVideoCall(videoCall);
                    WatchSettingComponent.this.videoCall = videoCall;
                }
                @Override
                public void getUse3G(boolean use3G) {
                    super.getUse3G(use3G);
                    WatchSettingComponent.this.use3G = use3G;
                }
                @Override
                public void getVoiceRoaming(boolean voiceRoaming) {
                    super.getVoiceRoaming(voiceRoaming);
                    WatchSettingComponent.this.voiceRoaming = voiceRoaming;
                }
                @Override
                public void getDataRoaming(boolean dataRoaming) {
                    super.getDataRoaming(dataRoaming);
                    WatchSettingComponent.this.dataRoaming = dataRoaming;
                }
                @Override
                public void getSleepMode(boolean sleepMode) {
                    super.getSleepMode(sleepMode);
                    WatchSettingComponent.this.sleepMode = sleepMode;
                }
                @Override
                public void getPowerSaveGame(long powerSaveGame) {
                    super.getPowerSaveGame(powerSaveGame);
                    WatchSettingComponent.this.powerSaveGame = powerSaveGame;
                }
                @Override
                public void getPowerSaveMain(long powerSaveMain) {
                    super.getPowerSaveMain(powerSaveMain);
                    WatchSettingComponent.this.powerSaveMain = powerSaveMain;
                }
                @Override
                public void getBanTime(ArrayList<BanTime> banTimeArrayList) {
                    super.getBanTime(banTimeArrayList);
                    // updateValue passes banTimeArrayList itself, so this reassigns the field to
                    // the same instance it already holds.
                    WatchSettingComponent.this.banTimeArrayList = banTimeArrayList;
                }
                @Override
                public void getWatchDeviceIds(ArrayList<String> watchDeviceIds) {
                    super.getWatchDeviceIds(watchDeviceIds);
                    // updateValue passes the current watchDeviceIds list, so the field keeps
                    // referring to the same instance.
                    WatchSettingComponent.this.watchDeviceIds = watchDeviceIds;
                }
                @Override
                public void getWatchDeviceProductNames(ArrayList<String> watchDeviceProductNames) {
                    super.getWatchDeviceProductNames(watchDeviceProductNames);
                    WatchSettingComponent.this.watchDeviceProductNames = watchDeviceProductNames;
                }
                @Override
                public void getWatchStorage(long available, long music, long photoVideo, long system) {
                    super.getWatchStorage(available, music, photoVideo, system);
                    WatchSettingComponent.this.available = available;
                    WatchSettingComponent.this.music = music;
                    WatchSettingComponent.this.photoVideo = photoVideo;
                    WatchSettingComponent.this.system = system;
                }
                @Override
                public void getWatchPower(long power) {
                    super.getWatchPower(power);
                    WatchSettingComponent.this.power = power;
                }
                // Called from both the per-device info listener and phoneLocationEventListener;
                // whichever fires last sets the stored coordinates.
                @Override
                public void getLocation(double latitude, double longitude) {
                    super.getLocation(latitude, longitude);
                    WatchSettingComponent.this.latitude = latitude;
                    WatchSettingComponent.this.longitude = longitude;
                }
                @Override
                public void getUpdateLocation(boolean updateLocation) {
                    super.getUpdateLocation(updateLocation);
                    WatchSettingComponent.this.updateLocation = updateLocation;
                }
                // Fed by the turnOff3G key of the settings node, while getOtherTurnOff3G below
                // takes turnOff3GForOtherRestriction.
                public void getSchoolTurnOff3G(boolean schoolTurnOff3G) {
                    super.getSchoolTurnOff3G(schoolTurnOff3G);
                    WatchSettingComponent.this.schoolTurnOff3G = schoolTurnOff3G;
                }
                public void getOtherTurnOff3G(boolean otherTurnOff3G) {
                    super.getOtherTurnOff3G(otherTurnOff3G);
                    WatchSettingComponent.this.otherTurnOff3G = otherTurnOff3G;
                }
    };
}
