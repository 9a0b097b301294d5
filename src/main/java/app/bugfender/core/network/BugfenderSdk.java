package app.bugfender.core.network;

import java.net.MalformedURLException;
import java.net.URL;

public class BugfenderSdk {
    /** Address of the Bugfender dashboard that the section pages live under. */
    private static final String DASHBOARD_URL = "https://dashboard.bugfender.com/";

    /**
     * Gives the dashboard page of one item.
     * @param section dashboard section, e.g. a device or a session list
     * @param id id of the item within that section
     * @return {@code https://dashboard.bugfender.com/<section>/<id>}, or null when that is no
     *         valid URL
     */
    public URL fetchUrl(String section, String id) {
        try {
            // Parts are joined without encoding, so a slash in id adds a path level, and a null
            // part becomes the text null. Section devices with id 42 gives .../devices/42.
            return new URL(DASHBOARD_URL + section + "/" + id);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
