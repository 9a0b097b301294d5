// Stands in for Firebase Remote Config's FirebaseRemoteConfigSettings: Firebase is not served by any registry reachable here.
package com.google.firebase.remoteconfig;

/**
 * Settings of {@link FirebaseRemoteConfig}, made with {@link Builder}.
 */
public class FirebaseRemoteConfigSettings {

    /** Shortest time between two fetches, in seconds. */
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    /** Builds {@link FirebaseRemoteConfigSettings}. */
    public static class Builder {

        /** Shortest time between two fetches, in seconds: 12 hours unless set. */
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        /**
         * @param seconds shortest time between two fetches, in seconds
         * @return this builder
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        /**
         * @return the settings
         */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
