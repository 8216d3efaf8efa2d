/*
 * Asks for a remotely shut-down vehicle to be turned back on, behind the same
 * fingerprint-or-password confirmation as the shutdown screen. After the layout loads, the action
 * bar and views are wired. The button click opens a fingerprint dialog when a sensor exists and
 * has an enrolled fingerprint, and the password dialog from Dialogs otherwise. A fingerprint match
 * calls requestRemoteTurnOn, which sends the id of the vehicle's existing turn-off request to
 * RequestRemoteTurnOnTask, and cancelling falls back to the password dialog.
 */
package global.ontrack.ontrackpersonal.activities;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.RequestRemoteTurnOnTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import me.aflak.libraries.callback.FingerprintDialogCallback;
import me.aflak.libraries.fingerprint.FingerprintDialog;

public class RequestTurnOnActivity extends BaseActivity implements View.OnClickListener {
    private static final String REQUEST_REMOTE_TURN_ON = "REQUEST_REMOTE_TURN_ON";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_turn_on);
        this.loadActionBar();
        this.loadActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadActionBar(){
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void loadActivity() {
        EditText etMessage = findViewById(R.id.et_message);
        // Removing the key listener leaves the message field unable to take typed text.
        etMessage.setKeyListener(null);

        TextView tvSelectedVehicle = findViewById(R.id.tv_selected_vehicle);
        // Alias and then plate fill the format string; both come from the same selected vehicle
        // that the request later uses.
        tvSelectedVehicle.setText(getString(R.string.request_turn_on_activity_selected_vehicle,
                OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getAlias(),
                OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getPlate()));

        Button bRemoteTurnOn = findViewById(R.id.b_remote_turn_on);
        bRemoteTurnOn.setTag(REQUEST_REMOTE_TURN_ON);
        bRemoteTurnOn.setOnClickListener(this);
    }


    public void requestRemoteTurnOn(){
        // The request points to the earlier turn-off request by its numeric id, converted to a
        // string because the task takes string key/value pairs; getTurnOffRequest must not return
        // null here.
        new RequestRemoteTurnOnTask(this).execute("ws/api/web/v1/turnoff-request/request-for-turnon",
                "id", String.valueOf(OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getTurnOffRequest().getId()));
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        if(tag.equals(REQUEST_REMOTE_TURN_ON)){

            // A missing service, a missing sensor or no enrolled fingerprint each lead to the
            // password dialog; the fingerprint dialog reuses the shutdown screen's message text.
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // Check if the fingerprint sensor is present and if at least one fingerprint is registered.
            if (fingerprintManager == null || !(fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()))
                Dialogs.getInstance().showPasswordDialog(this);
            else {
                // If fingerprint is available and at least one registered.
                FingerprintDialog.initialize(this)
                        .title(R.string.ontrack_says)
                        .message(R.string.remote_shutdown_activity_fingerprint_message)
                        .callback(new FingerprintDialogCallback() {
                            @Override
                            public void onAuthenticationSucceeded() {
                                requestRemoteTurnOn();
                            }

                            @Override
                            public void onAuthenticationCancel() {
                                Dialogs.getInstance().showPasswordDialog(RequestTurnOnActivity.this);
                            }
                        })
                        .show();
            }
        }
    }
}
