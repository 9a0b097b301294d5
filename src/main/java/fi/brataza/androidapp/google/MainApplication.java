package fi.brataza.androidapp.google;

import android.app.Application;

import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.google.FirebaseRemoteConfiguration;
import fi.brataza.androidapp.google.google.GoogleAdsManager;

import i.a.a.b;

/**
 * Listens for the device id from GoogleAdsManager and stores whatever id that manager reports.
 */
public class MainApplication extends Application implements GoogleAdsManager.OnDeviceIdReceivedListener {

    // Shared preferences where the received device id is stored.
    private SharedPrefManager mSharedPrefManager;

    /**
     * When the on device id has been received save it to shared preferences.
     */
    @Override
    public void onDeviceIdReceived(String deviceId) {
        // mSharedPrefManager is assigned in onCreate, so this relies on the id arriving after that
        // assignment.
        mSharedPrefManager.putString("DEVICE_ID", deviceId);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize shared preferences.
        mSharedPrefManager = new SharedPrefManager(this);

        // Start the Google ads manager to receive the on device id.
        GoogleAdsManager googleAdsManager = new GoogleAdsManager(this);
        // Shared preferences must exist before this call, because the device id callback writes
        // into them.
        googleAdsManager.execute();

        // Initialize the remote configuration.
        FirebaseRemoteConfiguration firebaseRemoteConfiguration = new FirebaseRemoteConfiguration(this);
        firebaseRemoteConfiguration.fetchRemoteConfig();

        // Library initialization with the application context.
        b.U(this);
    }
}
