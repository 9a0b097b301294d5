// Stands in for Firebase Authentication's FirebaseUser: Firebase is not served by any registry reachable here.
package com.google.firebase.auth;

/**
 * A signed-in user. There is no sign-in service here, so no instance is ever made.
 */
public abstract class FirebaseUser {
}
