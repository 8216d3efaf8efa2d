// Stand-in for the aflak fingerprint library's FingerprintDialogCallback.
package me.aflak.libraries.callback;

public interface FingerprintDialogCallback {
    void onAuthenticationSucceeded();

    void onAuthenticationCancel();
}
