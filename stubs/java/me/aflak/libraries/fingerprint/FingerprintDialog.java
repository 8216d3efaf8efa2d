// Stand-in for the aflak fingerprint library's FingerprintDialog: a dialog that authenticates with the platform FingerprintManager.
package me.aflak.libraries.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import me.aflak.libraries.callback.FingerprintDialogCallback;

public class FingerprintDialog {
    private final Context context;
    private int title, message;
    private FingerprintDialogCallback callback;

    private FingerprintDialog(Context context) {
        this.context = context;
    }

    public static FingerprintDialog initialize(Context context) {
        return new FingerprintDialog(context);
    }

    public FingerprintDialog title(int resId) {
        title = resId;
        return this;
    }

    public FingerprintDialog message(int resId) {
        message = resId;
        return this;
    }

    public FingerprintDialog callback(FingerprintDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        CancellationSignal signal = new CancellationSignal();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    signal.cancel();
                    callback.onAuthenticationCancel();
                })
                .create();
        dialog.show();
        context.getSystemService(FingerprintManager.class).authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                dialog.setMessage("Huella no reconocida, intente de nuevo.");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!signal.isCanceled()) dialog.setMessage(errString);
            }
        }, null);
    }
}
