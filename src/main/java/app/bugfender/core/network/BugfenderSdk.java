package app.bugfender.core.network;

import java.net.URL;

public class BugfenderSdk {
    public URL fetchUrl(String section, String id) {
        throw null;
    }
}
