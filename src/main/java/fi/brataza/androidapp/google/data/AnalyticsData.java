/*
 * Builds one analytics event from an event name and a parameter map, stamped with the user's
 * stored coordinates. When no stored coordinates can be read, it uses the app's default
 * coordinates instead. Gson reads the fields by reflection, so the class has no getters.
 */
package fi.brataza.androidapp.google.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import fi.brataza.androidapp.google.R;

import java.util.HashMap;

public class AnalyticsData {

    private HashMap<String, String> params = null;
    @SerializedName("eventname")
    private String eventName;
    /**
     * Marked transient so that Gson leaves this helper out of the serialized event.
     */
    private final transient SharedPrefManager sharedPrefManager;
    private String lat;
    private String lng;

    public AnalyticsData(Context context, String eventName, HashMap<String, String> params) {
        this.eventName = eventName;
        this.params = params;
        sharedPrefManager = new SharedPrefManager(context);

        // Get the location of user from shared data and
        // if it's not there set some kind of default
        // lat/lng combination.
        try {
            this.lat = sharedPrefManager.getLocationData().getLat();
            this.lng = sharedPrefManager.getLocationData().getLng();
        } catch (Exception e) {
            this.lat = context.getString(R.string.default_lat);
            this.lng = context.getString(R.string.default_lng);
        }
    }
}
