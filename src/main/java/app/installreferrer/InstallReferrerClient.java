/*
 * Defines the install referrer client API. newBuilder wraps a Context, and build rejects a null
 * one and returns an InstallReferrerClientImpl. Callers start a connection with a listener, and
 * getReferrerDetails may throw RemoteException.
 */
package app.installreferrer;

import android.content.Context;
import android.os.RemoteException;

public abstract class InstallReferrerClient {
    public static final class InstallReferrerBuilder {
        public final Context context;
        public InstallReferrerBuilder(Context context) {
            this.context = context;
        }
        public InstallReferrerClient build() {
            // A null Context is only caught here at build time, since newBuilder accepts it.
            Context context = this.context;
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            } else {
                return new InstallReferrerClientImpl(context);
            }
        }
    }
    public abstract void startConnection(InstallReferrerStateListener listener);
    public abstract ReferrerDetails getReferrerDetails() throws RemoteException;
    public static InstallReferrerBuilder newBuilder(Context context) {
        return new InstallReferrerBuilder(context);
    }
}
