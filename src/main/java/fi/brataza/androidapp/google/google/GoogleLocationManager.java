/*
 * Wraps the fused location provider and forwards fixes to the context, which must implement
 * LocationUpdate. startLocationUpdates streams fixes about every three seconds and
 * requestLastLocation delivers one cached fix; both return silently without fine or coarse
 * location permission. removeLocationUpdate only detaches the listener, so fixes keep arriving
 * unforwarded until stopLocationUpdates unregisters the callback.
 */
package fi.brataza.androidapp.google.google;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

/**
 * Getting location
 */
public class GoogleLocationManager {
    private static final String TAG = GoogleLocationManager.class.getSimpleName();
    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Set by startLocationUpdates; stopLocationUpdates needs this same instance to unregister.
     */
    private LocationCallback locationCallback;
    /**
     * Nulled by removeLocationUpdate, so both delivery paths check it before each call.
     */
    private LocationUpdate locationUpdate;

    public interface LocationUpdate {
        void onLocationReceived(Location location);
    }

    public GoogleLocationManager(Context context) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Throws ClassCastException if the context does not implement LocationUpdate.
        locationUpdate = (LocationUpdate) context;
    }

    /**
     * Start location updates
     */
    public void startLocationUpdates() {
        // Either permission suffices; only when both are denied does it return without registering
        // anything.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest locationRequest = new LocationRequest();
        // Requested interval of 3000 ms at high accuracy.
        locationRequest.setInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                if (locationAvailability != null) {
                    boolean isLocationAvailable = locationAvailability.isLocationAvailable();
                    Log.i(TAG, "onLocationAvailability isLocationAvailable:" + isLocationAvailable);
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    List<Location> locationList = locationResult.getLocations();
                    // A result can batch several fixes; each is forwarded in list order.
                    if (!locationList.isEmpty()) {
                        for (Location location : locationList) {
                            if (locationUpdate != null) {
                                locationUpdate.onLocationReceived(location);
                            }
                            Log.i(TAG, "onLocationResult location[Longitude,Latitude,Accuracy]:" + location.getLongitude() + "," + location.getLatitude() + "," + location.getAccuracy());
                        }
                    }
                }
            }
        };
        // Callbacks run on the main looper, so listeners may touch the UI directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Remove locationUpdate interface
     */
    public void removeLocationUpdate() {
        // The provider registration stays in place; later fixes are simply not forwarded.
        locationUpdate = null;
    }

    /**
     * Request last know location
     */
    public void requestLastLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A null location means the provider has no cached fix; it is ignored
                        // rather than forwarded.
                        if (location != null) {
                            if (locationUpdate != null) {
                                locationUpdate.onLocationReceived(location);
                            }
                        }
                    }
                });

    }

    /**
     * Stop current location updates
     */
    public void stopLocationUpdates() {
        // Guards against a call before startLocationUpdates registered a callback, for example
        // when permission was missing.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }


}
