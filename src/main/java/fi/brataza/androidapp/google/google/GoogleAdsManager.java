/*
 * Resolves a device id on a background thread and hands it to the context, which must implement
 * OnDeviceIdReceivedListener.
 */
package fi.brataza.androidapp.google.google;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class GoogleAdsManager extends AsyncTask<String, Integer, String> {
    private static final String TAG = GoogleAdsManager.class.getSimpleName();
    private final Context context;
    private final OnDeviceIdReceivedListener onDeviceIdReceivedListener;

    public interface OnDeviceIdReceivedListener {
        void onDeviceIdReceived(String deviceId);
    }

    public GoogleAdsManager(Context context) {
        this.context = context;
        // Throws ClassCastException at construction if the context lacks the listener interface.
        onDeviceIdReceivedListener = (OnDeviceIdReceivedListener) context;
    }

    @Override
    public String doInBackground(String... strings) {
        // Random default, new on each run, kept when the advertising id is unavailable or ad
        // tracking is limited.
        String deviceId = UUID.randomUUID().toString();
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            Log.d(TAG, "StartAdvertisingInfo");
            if (!adInfo.isLimitAdTrackingEnabled()) {
                deviceId = adInfo.getId();
            }
        } catch (Exception e) {
            // Keep the random id when the advertising id is unavailable
        }
        return deviceId;
    }

    @Override
    public void onPostExecute(String result) {
        // Runs on the main thread with the id returned from doInBackground.
        onDeviceIdReceivedListener.onDeviceIdReceived(result);
    }
}
