// Stands in for Firebase Cloud Messaging's RemoteMessage: Firebase is not served by any registry reachable here.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message as handed to {@link FirebaseMessagingService#onMessageReceived(RemoteMessage)}.
 */
public class RemoteMessage {

    /** The message's data payload. */
    private final Map<String, String> data;

    /**
     * @param data the message's data payload (copied)
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * @return the message's data payload, key to value
     */
    public Map<String, String> getData() {
        return data;
    }
}
