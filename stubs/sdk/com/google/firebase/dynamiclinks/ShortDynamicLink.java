// Stands in for Firebase Dynamic Links' ShortDynamicLink: Firebase is not served by any registry reachable here.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * The result of {@link DynamicLink.Builder#buildShortDynamicLink()}.
 */
public interface ShortDynamicLink {

    /**
     * @return the link to share
     */
    Uri getShortLink();
}
