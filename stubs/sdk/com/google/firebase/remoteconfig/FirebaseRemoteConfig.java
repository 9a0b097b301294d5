// Stands in for Firebase Remote Config's FirebaseRemoteConfig: Firebase is not served by any registry reachable here.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote configuration values of the app. There is no config server here: the values are the
 * in-app defaults set with {@link #setDefaultsAsync(int)}, and a fetch never brings newer ones.
 */
public class FirebaseRemoteConfig {

    /** The one instance, made on first use. */
    private static FirebaseRemoteConfig instance;

    /** The default values, key to value; replaced whole by {@link #setDefaultsAsync(int)}. */
    private volatile Map<String, String> defaults = Collections.emptyMap();

    /** Settings given with {@link #setConfigSettingsAsync(FirebaseRemoteConfigSettings)}. */
    private volatile FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    /**
     * @return the remote config instance of the app
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Sets the default values from an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     * @param resourceId id of the XML resource, among the application's resources
     * @return a task completed once the defaults are set, or failed when the XML cannot be read
     * @throws IllegalStateException when the process has no application yet
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        defaults = Collections.unmodifiableMap(values);
        return Tasks.forResult(null);
    }

    /**
     * @param settings the settings to use from now on
     * @return a task completed once the settings are set
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Fetches the values from the config server and activates them.
     * @return a task completed at once with false: there is no config server here, so there is
     *         nothing newer than the defaults to activate
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * @param key parameter key
     * @return the value of {@code key} as a boolean: true for "true" (in any case), false
     *         otherwise or when there is no such key
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(defaults.get(key));
    }

    /**
     * @param key parameter key
     * @return the value of {@code key}, or "" when there is no such key
     */
    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
