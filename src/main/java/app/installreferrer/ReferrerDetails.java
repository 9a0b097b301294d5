/*
 * Reads install referrer values out of a Bundle by fixed keys.
 */
package app.installreferrer;

import android.os.Bundle;

public class ReferrerDetails {
    public final Bundle bundle;

    public ReferrerDetails(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getInstallReferrer() {
        return this.bundle.getString("install_referrer");
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so 0 can mean either no timestamp or the
     * epoch.
     */
    public long getReferrerClickTimestampSeconds() {
        return this.bundle.getLong("referrer_click_timestamp_seconds");
    }

    public long getInstallBeginTimestampSeconds() {
        return this.bundle.getLong("install_begin_timestamp_seconds");
    }
}
