package app.installreferrer;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * The client that {@link InstallReferrerClient.InstallReferrerBuilder#build()} makes: it hands
 * every call on to the served Play Install Referrer library
 * ({@code com.android.installreferrer.api}).
 */
class InstallReferrerClientImpl extends InstallReferrerClient {

    /** The served client that talks to the Play Store's referrer service. */
    private final com.android.installreferrer.api.InstallReferrerClient client;

    /**
     * @param context context used to bind to the Play Store's referrer service
     */
    InstallReferrerClientImpl(Context context) {
        client = com.android.installreferrer.api.InstallReferrerClient.newBuilder(context).build();
    }

    /**
     * Binds to the referrer service and reports the outcome to {@code listener}.
     * @param listener told when the setup has finished (with the served library's response
     *                 code) and when the service gets disconnected
     */
    @Override
    public void startConnection(final InstallReferrerStateListener listener) {
        client.startConnection(new com.android.installreferrer.api.InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                listener.onInstallReferrerSetupFinished(responseCode);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                listener.onInstallReferrerServiceDisconnected();
            }
        });
    }

    /**
     * Reads the install referrer from the connected service.
     * @return the referrer, its click time and the install begin time, under the keys
     *         {@link ReferrerDetails} reads
     * @throws RemoteException when the service call fails
     */
    @Override
    public ReferrerDetails getReferrerDetails() throws RemoteException {
        com.android.installreferrer.api.ReferrerDetails details = client.getInstallReferrer();
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", details.getInstallReferrer());
        bundle.putLong("referrer_click_timestamp_seconds", details.getReferrerClickTimestampSeconds());
        bundle.putLong("install_begin_timestamp_seconds", details.getInstallBeginTimestampSeconds());
        return new ReferrerDetails(bundle);
    }
}
