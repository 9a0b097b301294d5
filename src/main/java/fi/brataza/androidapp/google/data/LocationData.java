/*
 * Holds coordinates as strings, with helpers that parse them into doubles or into an Android
 * Location. AnalyticsData and the product code request read these strings directly. The device
 * token is stored with a fixed prefix added by its setter.
 */
package fi.brataza.androidapp.google.data;

import android.location.Location;

public class LocationData {

    private String lat;
    private String lng;

    private String devicetoken;
    private static final String ANDROID = "gcm:";


    public LocationData() {
    }

    public LocationData(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * String.valueOf keeps the full decimal text of each coordinate, so 60.17 becomes "60.17".
     */
    public LocationData(Location location) {
        this.lat = String.valueOf(location.getLatitude());
        this.lng = String.valueOf(location.getLongitude());
    }

    public String getLat() {
        return lat;
    }

    /**
     * Double.parseDouble throws on a null or non-numeric lat, and toLocation inherits that
     * failure.
     */
    public double getLatValue() {
        return Double.parseDouble(lat);
    }

    public String getLng() {
        return lng;
    }

    public double getLngValue() {
        return Double.parseDouble(lng);
    }

    public Location toLocation() {
        Location location = new Location("Dummy");
        location.setLatitude(this.getLatValue());
        location.setLongitude(this.getLngValue());
        return location;
    }

    public void setDeviceToken(String deviceToken) {
        // For example, the token "abc" is stored as "gcm:abc".
        this.devicetoken = ANDROID + deviceToken;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void applyLocation(Location location) {
        Location dummy = new Location("Dummy");
        dummy.setLatitude(this.getLatValue());
        dummy.setLongitude(this.getLngValue());
    }



}
