/*
 * Receives the setup result code of a referrer connection, or its disconnection.
 */
package app.installreferrer;

public interface InstallReferrerStateListener {
    public void onInstallReferrerSetupFinished(int responseCode);
    public void onInstallReferrerServiceDisconnected();
}
