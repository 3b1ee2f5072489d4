/*
 * Gets one current device location through the Google Play services fused location API and returns
 * it as a jdeferred promise. Callers connect with connectPromise and then call getLocation. The
 * client's connection callbacks settle the connect promise, while a location listener and a
 * 15-second timeout runnable settle the location promise. The pending deferreds live in fields, so
 * these callbacks settle only the most recent call of each kind. After disconnect drops the
 * client, getLocation rejects until the next connect.
 */
package com.garrirex.messenger.Manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class GooglePlaceApiManager {

    public static final String TAG = GooglePlaceApiManager.class.getSimpleName();

    /**
     * A cached fix younger than this many milliseconds is returned directly; an older fix triggers
     * a fresh request.
     */
    private final static int LOCATION_EXPIRE_THRESHOLD = 5000; // ms

    private Context context;
    /**
     * Set by getLocation from the cached fix, and read by the timeout runnable as its fallback.
     */
    private Location lastLocation;
    /**
     * Created on the constructing thread's looper, where the timeout runnable will run; new
     * Handler() needs that thread to have a looper.
     */
    private final Handler handler = new Handler();

    private LocationManager locationManager;
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderApi fusedLocationProviderApi;

    /**
     * Each holds the deferred awaiting the current connect or location request; the callbacks
     * settle it and then set the field to null.
     */
    private Deferred<Void, Exception, Double> connectPromiseDeferred;
    private Deferred<Location, Exception, Double> getLocationDeferred;

    public GooglePlaceApiManager(Context context) {
        this.context = context;
        initGoogleApi();
    }

    private void initGoogleApi() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        fusedLocationProviderApi = LocationServices.FusedLocationApi;
        Log.v(TAG, "initGoogleApi");
    }

    /**
     * If the client is new or disconnected, the promise stays pending until onConnected resolves
     * it or onConnectionFailed rejects it; if the client is already connected, it resolves at
     * once. Each call replaces the stored deferred, so a promise from an earlier call that is
     * still waiting is no longer settled by the callbacks.
     */
    public Promise<Void, Exception, Double> connectPromise() {
        Deferred<Void, Exception, Double> deferred = new DeferredObject<>();
        connectPromiseDeferred = deferred;

        if (mGoogleApiClient == null) {
            fusedLocationProviderApi = LocationServices.FusedLocationApi;
            mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
            Log.d(TAG, "mGoogleApiClient connect()");
        } else if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            Log.d(TAG, "mGoogleApiClient != null --> connect()");
        } else if (deferred.isPending()) {
            deferred.resolve(null);
        }

        return deferred.promise();
    }

    /**
     * Setting the client to null makes the next connectPromise build and connect a new one.
     */
    public void disconnect() {
        Log.d(TAG, "mGoogleApiClient disconnect()");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    public Promise<Location, Exception, Double> getLocation() {
        Deferred<Location, Exception, Double> deferred = new DeferredObject<>();
        getLocationDeferred = deferred;

        // Cancels the timeout left over from an earlier call; that call's deferred was just
        // replaced and is no longer settled here.
        handler.removeCallbacks(runnable);

        // Preconditions are checked in order: fine location permission first, then at least one of
        // the GPS or network providers enabled. Either failure rejects with a message and returns
        // without touching the client.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (deferred.isPending()) {
                deferred.reject(new Exception("location permission not granted."));
            }
            return deferred.promise();
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (deferred.isPending()) {
                deferred.reject(new Exception("location services not enabled."));
            }
            return deferred.promise();
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && fusedLocationProviderApi != null) {
            // Example: a cached fix 3000 ms old is under the 5000 ms threshold and resolves at
            // once. A fix 8000 ms old, or no fix at all, leads to a fresh high-accuracy request.
            lastLocation = fusedLocationProviderApi.getLastLocation(mGoogleApiClient);
            // No cached location counts as expired
            long locationAge = lastLocation != null ? getLocationAgeMillis(lastLocation) : Long.MAX_VALUE;
            Log.d(TAG, "lastLocation age: " + locationAge + "ms.");

            if (lastLocation != null && locationAge < LOCATION_EXPIRE_THRESHOLD) {
                Log.d(TAG, "use lastLocation");
                deferred.resolve(lastLocation);
                getLocationDeferred = null;
            } else {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Updates are requested every 1000 ms and accepted as often as every 16 ms; the
                // listener resolves on the first one and then removes itself.
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(16);
                fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);
                Log.d(TAG, "requestLocationUpdates");

                // If no fix arrives within 15000 ms, the runnable settles the promise with the
                // older cached fix or with a Timeout error.
                handler.postDelayed(runnable, 15000);
            }
        } else if (deferred.isPending()) {
            // Reached when the client is missing or not yet connected, for example when
            // getLocation runs before connectPromise has resolved.
            deferred.reject(new Exception("GoogleApiClient not connected."));
            getLocationDeferred = null;
        }

        return deferred.promise();
    }

    /**
     * Returns milliseconds. On API 17 and up it compares elapsed-realtime nanoseconds, which
     * changes to the wall clock do not affect. Example: now at 10,000,000,000 ns and the fix at
     * 7,000,000,000 ns give 3,000,000,000 / 1,000,000 = 3000 ms. Older versions subtract the fix's
     * wall-clock time from the current time instead.
     */
    public long getLocationAgeMillis(Location location) {
        long locationAge;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            locationAge = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
        } else {
            locationAge = System.currentTimeMillis() - location.getTime();
        }
        return locationAge;
    }

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Log.v(TAG, "onConnected");
                    if (connectPromiseDeferred != null && connectPromiseDeferred.isPending()) {
                        connectPromiseDeferred.resolve(null);
                        connectPromiseDeferred = null;
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    // Only logged; a pending connect promise stays pending.
                    Log.v(TAG, "GoogleApiClient onConnectionSuspended");
                }
            };

    private final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.v(TAG, "GoogleApiClient onConnectionFailed");
                    if (connectPromiseDeferred != null && connectPromiseDeferred.isPending()) {
                        // The promise is rejected with the error message from the
                        // ConnectionResult.
                        connectPromiseDeferred.reject(new Exception(connectionResult.getErrorMessage()));
                        connectPromiseDeferred = null;
                    }
                }
            };

    /**
     * The timeout path for getLocation. It first stops the update request, then falls back to the
     * stale cached fix if one was read, and otherwise rejects. If the listener already settled the
     * request, getLocationDeferred is null and nothing happens.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getLocationDeferred != null && getLocationDeferred.isPending()) {
                if (fusedLocationProviderApi != null && mGoogleApiClient != null) {
                    fusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, locationListener);
                }
                if (lastLocation != null) {
                    getLocationDeferred.resolve(lastLocation);
                } else {
                    getLocationDeferred.reject(new Exception("Timeout"));
                }
                getLocationDeferred = null;
            }
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged");
            // Only the first fix after a request is delivered; any later fix finds the deferred
            // cleared and is ignored.
            if (getLocationDeferred != null && getLocationDeferred.isPending()) {
                getLocationDeferred.resolve(location);
                getLocationDeferred = null;
                if (fusedLocationProviderApi != null && mGoogleApiClient != null) {
                    fusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
                }
            }
        }
    };
}
