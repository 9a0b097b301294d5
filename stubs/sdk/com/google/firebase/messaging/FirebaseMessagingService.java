// Stands in for Firebase Cloud Messaging's FirebaseMessagingService: Firebase is not served by any registry reachable here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push message service. Subclasses override the callbacks; there is no
 * messaging server here, so nothing calls them but the app's own code and tests.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called when a push message arrives.
     * @param message the received message
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when a new registration token has been issued for this app instance.
     * @param token the new token
     */
    public void onNewToken(String token) {
    }

    /** This service cannot be bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
