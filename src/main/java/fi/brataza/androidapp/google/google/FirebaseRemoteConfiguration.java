/*
 * Keeps the app's preferences in step with Firebase Remote Config. The constructor registers
 * in-app defaults and a one-second minimum fetch interval, then copies values at once;
 * fetchRemoteConfig fetches and activates server values and copies again when that succeeds.
 */
package fi.brataza.androidapp.google.google;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.SharedPrefManager;

/**
 * Loads Firebase remote config values into shared preferences
 */
public class FirebaseRemoteConfiguration {
    private static final String TAG = FirebaseRemoteConfiguration.class.getSimpleName();
    private final FirebaseRemoteConfig firebaseRemoteConfig;
    private final Context context;
    private final SharedPrefManager sharedPrefManager;

    public FirebaseRemoteConfiguration(Context context) {
        this.context = context;

        sharedPrefManager = new SharedPrefManager(context);

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults from the XML resource supply values until a fetched set is activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_firebase);

        FirebaseRemoteConfigSettings.Builder firebaseRemoteSettings = new FirebaseRemoteConfigSettings.Builder();
        // With a one-second minimum, fetches made more than a second apart are not served from the
        // cache.
        firebaseRemoteSettings.setMinimumFetchIntervalInSeconds(1);
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteSettings.build());

        // Fills preferences right away from whatever values are active now, so readers do not wait
        // for a network fetch.
        saveConfigToPrefs();

    }

    /**
     * Get updated configuration from firebase servers
     */
    public void fetchRemoteConfig() {
        Task<Boolean> task = firebaseRemoteConfig.fetchAndActivate();
        // The failure listener only logs the cause; the completion listener below runs on failure
        // too and logs its own message.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "Config params faild: " + e.getLocalizedMessage());
            }
        }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // True when newly fetched values were activated, false when the active set was
                    // already current.
                    boolean updated = task.getResult();
                    // Copying after activation is what makes fetched values visible to code
                    // reading preferences.
                    saveConfigToPrefs();
                    Log.d(TAG, "Config params updated: " + updated);
                } else {
                    Log.d(TAG, "Config params update failed");
                }
            }
        });

    }

    /**
     * Save remote configuration data to SharedPreferences
     */
    public final void saveConfigToPrefs() {
        // Each put commits on its own, mapping a resource-named remote key to a SharedPrefManager
        // key; SERVICE_PAGE is the only boolean.
        sharedPrefManager.putBoolean(SharedPrefManager.SERVICE_PAGE, firebaseRemoteConfig.getBoolean(context.getString(R.string.service_page)));
        sharedPrefManager.putString(SharedPrefManager.TAXI_NUMBER, firebaseRemoteConfig.getString(context.getString(R.string.taxi_number)));
        sharedPrefManager.putString(SharedPrefManager.THIRD_PARTY_URL, firebaseRemoteConfig.getString(context.getString(R.string.third_party_url)));
        sharedPrefManager.putString(SharedPrefManager.INSTRUCTIONS_URL, firebaseRemoteConfig.getString(context.getString(R.string.instructions_url)));
        sharedPrefManager.putString(SharedPrefManager.CONTACT_URL, firebaseRemoteConfig.getString(context.getString(R.string.contact_url)));
        sharedPrefManager.putString(SharedPrefManager.FEEDBACK_URL, firebaseRemoteConfig.getString(context.getString(R.string.feedback_url)));
        sharedPrefManager.putString(SharedPrefManager.PROMO_CODES, firebaseRemoteConfig.getString(context.getString(R.string.promo_codes)));
        sharedPrefManager.putString(SharedPrefManager.DEFAULT_PURCHASE_PRODUCT, firebaseRemoteConfig.getString(context.getString(R.string.default_purchase_product)));
    }
}
