/*
 * Shows where a child's watch or phone is on a map by asking the server for a fresh location and
 * waiting for it to appear in Firebase. onCreate reads the child and device lists from the intent,
 * registers three listeners under watch-settings/<child id>, and calls startLocation.
 * startLocation first turns off any pending update request, then requests a new one while a
 * progress dialog shows. A location arrives through the watchInfos listener, which moves the
 * marker, caches the location, then deletes it on the server and turns updates off. If the dialog
 * times out, a cached location under six minutes old is shown; otherwise the no-signal panel
 * appears. The finishLocation flag stops later snapshots from moving the camera until Refresh
 * clears it.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.FindiPhone13DialogFragment;
import com.garrirex.messenger.DialogFragment.LocationProgressDialogFragment;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Location;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.jdeferred2.DeferredManager;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.DonePipe;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;
import org.json.JSONObject;

public class FindWatchActivity extends ToolbarActivity implements OnMapReadyCallback, View.OnClickListener {
    public static final String TAG = FindWatchActivity.class.getSimpleName();
    /**
     * Null until onMapReady; until then snapshots are still cached but the camera is not moved.
     */
    private GoogleMap mMap;
    private LatLng mLatLng;
    /**
     * Created by the first setCamera and only moved afterwards, so the map keeps a single child
     * marker.
     */
    private Marker childMarker;
    /**
     * These references are kept so unregisterDBUpdates can remove the same listeners that
     * registerDBUpdates added.
     */
    private DatabaseReference locationSignalRef;
    private DatabaseReference locationUpdateRef;
    private DatabaseReference receivedLocationReqRef;
    private LinearLayout llNoSignal;
    private Button btnRefresh, btnLearnmore;
    private TextView tvFailLocateTitle, tvFailLocateDescription, tvAccuracy;
    /**
     * Set once a location is shown, or on cancel, timeout or request failure; while true, new
     * snapshots are cached but do not move the map. The Refresh button clears it.
     */
    private boolean finishLocation = false;
    /**
     * Chooses phone or watch throughout: the Firebase signal node, the server endpoints, the cache
     * type string and the texts.
     */
    private boolean locatePhone = false;
    /**
     * Limits which devices under watchInfos count; null or empty means any device. onCreate
     * replaces it with the intent extra, which may be null.
     */
    private ArrayList<String> watchDeviceIds = new ArrayList<>();
    /**
     * A non-empty list switches the timeout texts to the watch-connection failure texts when the
     * device never acknowledged the request.
     */
    private ArrayList<String> watchProductNames = new ArrayList<>();
    private DeferredManager deferredManager = new DefaultDeferredManager();
    private LocationProgressDialogFragment dialogFragment;
    /**
     * Later code reads child.child._id with no null check, so the intent must carry a Child or a
     * User extra.
     */
    private Child child;
    /**
     * Mirrors ctrl/receivedLocationReq; reset by each startLocation so a new attempt starts as not
     * acknowledged.
     */
    private boolean ChildDeviceContacted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_watch);
        Intent intent = getIntent();
        if (getIntent().getExtras() != null) {
            // A Child extra takes precedence; otherwise a User extra is wrapped in a new Child,
            // which is the form open() sends.
            if (getIntent().getExtras().containsKey(Child.TAG)) {
                child = getIntent().getExtras().getParcelable(Child.TAG);
            } else if (getIntent().getExtras().containsKey(User.TAG)) {
                child = new Child();
                child.child = getIntent().getExtras().getParcelable(User.TAG);
            }
        }
        if (intent.getExtras() != null) {
            // A missing list key gives null here, which the later code treats as no device filter
            // and no product names.
            locatePhone = intent.getExtras().getBoolean("locate_phone", false);
            watchDeviceIds = (ArrayList<String>) intent.getExtras().getSerializable("device_list");
            watchProductNames = (ArrayList<String>) intent.getExtras().getSerializable("device_product_name_list");
            Log.d(TAG, "child is from ChatBasicActivity locate");
        }
        initToolbar(locatePhone ? getResources().getString(R.string.title_find_phone) : getResources().getString(R.string.title_find_watch), R.drawable.new_icon_back, null);
        // initView comes first because the listener callbacks and startLocation use the dialog and
        // views it creates.
        initView();
        registerDBUpdates();
        startLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops Firebase from calling back into this activity after it is destroyed.
        unregisterDBUpdates();
        super.onDestroy();
    }

    private void registerDBUpdates() {
        SharedPreferenceUtils.getUserID(this);
        String watchId = child.child._id;
        // The node name depends on locatePhone; its listener only logs the value.
        locationSignalRef = FirebaseDatabase.getInstance().getReference().child("watch-settings").child(watchId).child("ctrl").child(locatePhone ? "updateLocationPhone" : "updateLocation");
        locationSignalRef.addValueEventListener(locationSignalEventListener);
        Log.d(TAG, "Location signal listening...");
        // Tells whether the child's device has acknowledged the location request.
        receivedLocationReqRef = FirebaseDatabase.getInstance().getReference().child("watch-settings").child(watchId).child("ctrl").child("receivedLocationReq");
        receivedLocationReqRef.addValueEventListener(receivedLocationReqEventListener);
        Log.d(TAG, "Received location request signal listening...");
        // Holds one node per device; location data is read from here.
        locationUpdateRef = FirebaseDatabase.getInstance().getReference().child("watch-settings").child(watchId).child("watchInfos");
        locationUpdateRef.addValueEventListener(locationUpdateEventListener);
        Log.d(TAG, "Location data listening...");
    }


    private void unregisterDBUpdates() {
        // Each reference is checked because unregistering may run when registration never
        // completed.
        if (locationSignalRef != null)
            locationSignalRef.removeEventListener(locationSignalEventListener);
        if (receivedLocationReqRef != null)
            receivedLocationReqRef.removeEventListener(receivedLocationReqEventListener);
        if (locationUpdateRef != null)
            locationUpdateRef.removeEventListener(locationUpdateEventListener);
    }

    /**
     * Turns watchInfos snapshots into map updates and a cached location.
     */
    private final ValueEventListener locationUpdateEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A deleted or empty node, such as after the server location is deleted, gives a null
            // value and is ignored.
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                internalHandleChildUpdates(dataSnapshot);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

        private void internalHandleChildUpdates(DataSnapshot dataSnapshot) {
            // Uses the first listed device under watchInfos that has a location node. An empty id means
            // no device has one, and the snapshot is ignored.
            String deviceId = findHasLocationDeviceId(dataSnapshot, watchDeviceIds);
            if (!TextUtils.isEmpty(deviceId) && dataSnapshot.child(deviceId).child("location").exists()) {

                DataSnapshot locationDataSnapshot = dataSnapshot.child(deviceId).child("location");

                Double latitude = (Double) locationDataSnapshot.child("latitude").getValue();
                Double longitude = (Double) locationDataSnapshot.child("longitude").getValue();
                Object accuracyValue = null;
                int accuracy = -1;
                // Accuracy is accepted as any Number and truncated, so 12.7 becomes 12; a missing
                // or non-numeric value stays -1, which setCamera treats as no accuracy.
                if (locationDataSnapshot.child("accuracy").exists() && (accuracyValue = locationDataSnapshot.child("accuracy").getValue()) instanceof Number) {
                    accuracy = ((Number) accuracyValue).intValue();
                }

                locationUpdates(latitude, longitude, accuracy);
            }
        }

        private void locationUpdates(double latitude, double longitude, int accuracy) {
            // The map is touched only when the activity is alive, no location has been shown yet
            // in this attempt, and the map is ready.
            if (!isFinishing() && !finishLocation && mMap != null) {
                setCamera(latitude, longitude, accuracy);
            }

            // Cached even when the camera is not moved, keyed by child id and the same type string
            // that OnLocationTimeOut looks up.
            Location location = new Location(child.child._id, locatePhone ? "location_type_phone" : "location_type_watch", latitude, longitude, accuracy);
            SharedPreferenceUtils.saveLocation(FindWatchActivity.this, location);

        }
    };

    /**
     * Only logs the update-location flag; it drives no state.
     */
    private final ValueEventListener locationSignalEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                boolean isUpdateLocation = (boolean) dataSnapshot.getValue();
                Log.v(TAG, "isUpdateLocation: " + isUpdateLocation);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private final ValueEventListener receivedLocationReqEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                boolean received = (boolean) dataSnapshot.getValue();
                Log.d(TAG, "The child's device received the location reqest: " + received);
                // Stored so OnLocationTimeOut can tell an unreachable device from one that
                // answered but gave no location.
                ChildDeviceContacted = received;
                // An acknowledgement changes the dialog text from contacting to calculating.
                if (received && dialogFragment != null) {
                    dialogFragment.setLocatingStatusText(locatePhone ? getString(R.string.calculating_location_phone) : getString(R.string.calculating_location_watch));
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Returns the key of the first child, in snapshot order, that is one of the given device ids
     * (any child when the list is null or empty) and has a location node, or an empty string when
     * none has one.
     */
    private String findHasLocationDeviceId(DataSnapshot dataSnapshot, ArrayList<String> watchDeviceIds) {
        for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
            String deviceId = childDataSnapshot.getKey();
            // Devices not in a non-empty filter list are skipped before the location check.
            if (watchDeviceIds != null && !watchDeviceIds.isEmpty() && !watchDeviceIds.contains(deviceId)) {
                continue;
            }
            if (dataSnapshot.child(deviceId).hasChild("location")) {
                return deviceId;
            }
        }
        return "";
    }

    private void initView() {
        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Created once and reused across refreshes; startLocation shows it and a delivered
        // location dismisses it.
        dialogFragment = LocationProgressDialogFragment.newInstance();

        llNoSignal = findViewById(R.id.ll_no_signal);
        // Hidden until a request fails or times out with no usable cached location.
        llNoSignal.setVisibility(View.GONE);

        btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);

        btnLearnmore = findViewById(R.id.btn_learnmore);
        btnLearnmore.setOnClickListener(this);

        tvFailLocateTitle = findViewById(R.id.tv_fail_locate_title);
        tvFailLocateDescription = findViewById(R.id.tv_fail_locate_description);

        tvAccuracy = findViewById(R.id.tv_accuracy);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, so mMap stays null for a while after onCreate.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * Used both for live snapshots and for a cached location on timeout; it ends the current
     * attempt, shows the marker and accuracy, and clears the location on the server.
     */
    private void setCamera(double lat, double lng, int accuracy) {
        if (dialogFragment != null) {
            if (dialogFragment.isAdded()) {
                dialogFragment.dismiss();
            }
        }
        if (llNoSignal.getVisibility() == View.VISIBLE) {
            llNoSignal.setVisibility(View.GONE);
        }
        // Set before the marker work so further snapshots in this attempt only refresh the cache.
        finishLocation = true;
        // Restores the label that the failure paths change to Retry.
        btnRefresh.setText(getResources().getString(R.string.refresh));
        mLatLng = new LatLng(lat, lng);
        if (childMarker == null)
            childMarker = mMap.addMarker(new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red)));
        else childMarker.setPosition(mLatLng);
        // Centres on the child at zoom level 15.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatLng, 15);
        mMap.animateCamera(cameraUpdate);
        // -1 is the no-accuracy marker from the snapshot parser, so the accuracy label stays
        // hidden.
        if (accuracy != -1) showAccuracyInfo(accuracy);

        // delete location on server
        NetworkService.deleteChildLocation(this, child.child._id)
                .pipe(new DonePipe<String, String, Exception, Double>() {
                    @Override
                    public Promise<String, Exception, Double> pipeDone(String result) {
                        return turnOffUpdateLocation();
                    }
                })
                .done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {

                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception rejection) {
                        rejection.printStackTrace();
                    }
                });
    }

    /**
     * Waits one second on a separate thread so the UI thread is not blocked, then posts the label
     * change back with runOnUiThread, since views may only be changed on the UI thread.
     */
    public void showAccuracyInfo(final int accuracy) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAccuracy.setText(getString(R.string.find_watch_accuracy, accuracy));
                        tvAccuracy.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Clearing the flag lets the next snapshot move the camera again; the old accuracy
                // label is hidden before the new request.
                finishLocation = false;
                tvAccuracy.setVisibility(View.GONE);
                startLocation();
                break;
            case R.id.btn_learnmore:
                startActivity(new Intent(this, CouldNotLocateThePhone.class));
                break;
        }
    }

    /**
     * Receives the progress dialog's cancel and timeout events.
     */
    private final LocationProgressDialogFragment.OnLocationCancelCallback onLocationCancelCallback = new LocationProgressDialogFragment.OnLocationCancelCallback() {
        @Override
        public void OnLocationCancel() {
            // Cancel keeps whatever the map shows, stops further camera moves and tells the server
            // to stop updating.
            finishLocation = true;
            turnOffUpdateLocation()
                    .done(new DoneCallback<String>() {
                        @Override
                        public void onDone(String result) {
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception rejection) {
                            Log.e(TAG, rejection.getLocalizedMessage());
                            rejection.printStackTrace();
                        }
                    });
        }

        @Override
        public void OnLocationTimeOut() {
            // Marks the attempt as finished before any fallback, so a late snapshot will not move
            // the camera.
            finishLocation = true;

            // check has cache location
            Location location = SharedPreferenceUtils.getLocation(FindWatchActivity.this, child.child._id, locatePhone ? "location_type_phone" : "location_type_watch");
            if (location != null) {
                // For example, a location cached 5 minutes ago gives 300000 ms, within the 360000
                // ms limit, and is shown; one from 7 minutes ago gives 420000 ms and falls through
                // to the no-signal panel.
                long timeDiff = System.currentTimeMillis() - location.getTimestamp();
                // cache expired in 6min
                if (timeDiff <= 360000) {
                    setCamera(location.latitude, location.longitude, location.accuracy);
                    return;
                }
            }

            // show no signal view
            if (watchProductNames != null && !watchProductNames.isEmpty() && !ChildDeviceContacted) {
                tvFailLocateTitle.setText(getString(R.string.connect_watch_fail_constant));
                tvFailLocateDescription.setText(getString(R.string.connect_watch_fail_constant2));
            }
            llNoSignal.setVisibility(View.VISIBLE);
            // The Learn more button applies to phone locating only.
            if (locatePhone) {
                btnLearnmore.setVisibility(View.VISIBLE);
            }
            btnRefresh.setText(getResources().getString(R.string.retry));
            // The pending update request is turned off even though no location arrived.
            turnOffUpdateLocation()
                    .done(new DoneCallback<String>() {
                        @Override
                        public void onDone(String result) {
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception rejection) {
                            Log.e(TAG, rejection.getLocalizedMessage());
                            rejection.printStackTrace();
                        }
                    });
        }
    };


    /**
     * Each attempt first turns off any earlier request and only then asks for a new location; the
     * location itself arrives later through the watchInfos listener.
     */
    private void startLocation() {
        if (dialogFragment != null) {
            if (!dialogFragment.isAdded()) {
                dialogFragment.showDialog(getFragmentManager(), onLocationCancelCallback);
            }
        }
        // Reset so an acknowledgement from an earlier attempt does not affect this one's timeout
        // texts.
        ChildDeviceContacted = false;
        turnOffUpdateLocation()
                .pipe(new DonePipe<String, Void, Exception, Double>() {
                    @Override
                    public Promise<Void, Exception, Double> pipeDone(String result) {
                        return getChildDeviceLocation();
                    }
                })
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        if (dialogFragment != null) {
                            if (!dialogFragment.isAdded()) {
                                dialogFragment.dismiss();
                            }
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception rejection) {
                        Log.e(TAG, rejection.getLocalizedMessage());
                        rejection.printStackTrace();

                        if (dialogFragment != null) {
                            if (dialogFragment.isAdded()) {
                                dialogFragment.dismiss();
                            }
                        }
                        finishLocation = true;
                        llNoSignal.setVisibility(View.VISIBLE);
                        if (locatePhone) {
                            btnLearnmore.setVisibility(View.VISIBLE);
                        }
                        btnRefresh.setText(getResources().getString(R.string.retry));
                    }
                });

    }

    /**
     * Picks the phone or watch endpoint; both promises resolve with the server's string result.
     */
    private Promise<String, Exception, Double> turnOffUpdateLocation() {
        if (locatePhone) {
            return NetworkService.deleteTurnOffUpdatePhoneLocation(this, child.child._id);
        } else {
            return NetworkService.deleteTurnOffUpdateWatchLocation(this, child.child._id);
        }
    }

    /**
     * The phone path wraps the JSON response in a Void promise so both branches share one type;
     * the watch path returns the service promise directly.
     */
    private Promise<Void, Exception, Double> getChildDeviceLocation() {
        if (locatePhone) {
            final DeferredObject<Void, Exception, Double> deferred = new DeferredObject<>();
            NetworkService.getChildPhoneLocation(this, child.child._id)
                    .done(new DoneCallback<JSONObject>() {
                        @Override
                        public void onDone(JSONObject jsonObject) {
                            if (jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                                // The extra dialog appears only for a successful response flagged
                                // isUserUsingiOS13, and only if the user has not opted out of it.
                                if (jsonObject.has("isUserUsingiOS13") && jsonObject.optBoolean("isUserUsingiOS13") && !SharedPreferenceUtils.getFindiPhone13DlgDontShow(FindWatchActivity.this)) {
                                    FindiPhone13DialogFragment dialogFragment = new FindiPhone13DialogFragment();
                                    dialogFragment.showDialog(getSupportFragmentManager(), null, null);
                                }
                            }
                            // Resolves even when the response is null or success is false; only a
                            // failed request rejects.
                            deferred.resolve(null);
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception rejection) {
                            deferred.reject(rejection);
                        }
                    });
            return deferred.promise();
        } else {
            return NetworkService.getChildWatchLocation(this, child.child._id);
        }
    }

    /**
     * Builds the intent this activity reads in onCreate; device_list is always set, while product
     * names are added only when non-empty, so the receiver gets null otherwise.
     */
    public static void open(Context activity, User user, ArrayList<String> watch_device_ids, ArrayList<String> watch_product_names, boolean locatePhone) {
        Intent intent = new Intent(activity, FindWatchActivity.class);
        intent.putExtra(User.TAG, user);
        intent.putExtra("device_list", watch_device_ids);
        if (watch_product_names != null && !watch_product_names.isEmpty()) {
            intent.putExtra("device_product_name_list", watch_product_names);
        }
        intent.putExtra("locate_phone", locatePhone);
        activity.startActivity(intent);
    }
}
