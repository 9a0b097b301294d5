// Stands in for Firebase Dynamic Links' FirebaseDynamicLinks: Firebase is not served by any registry reachable here.
package com.google.firebase.dynamiclinks;

/**
 * Entry point of Dynamic Links.
 */
public class FirebaseDynamicLinks {

    /** The one instance. */
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    /**
     * @return the Dynamic Links instance of the app
     */
    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * @return a builder for a new dynamic link
     */
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
