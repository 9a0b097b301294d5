// Stands in for Firebase Authentication's FirebaseAuth: Firebase is not served by any registry reachable here.
package com.google.firebase.auth;

/**
 * Entry point of authentication. There is no sign-in service here, so no user is ever signed in.
 */
public class FirebaseAuth {

    /** The one instance. */
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    /**
     * @return the authentication instance of the app
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * @return the signed-in user: always null, as nobody can sign in here
     */
    public FirebaseUser getCurrentUser() {
        // Always null here, whereas Firebase gives the signed-in user.
        return null;
    }
}
