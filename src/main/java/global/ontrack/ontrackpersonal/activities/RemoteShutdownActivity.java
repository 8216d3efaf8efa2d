/*
 * Shows the selected vehicle and, when the shutdown button is pressed, asks the user to confirm
 * who they are before sending a remote shutdown request. onCreate sets the layout, styles the
 * action bar and wires the views. A click on the tagged button opens a fingerprint dialog when the
 * sensor is usable, and the password dialog from Dialogs otherwise. A fingerprint match calls
 * requestRemoteShutDown, which passes the user id and vehicle plate to RequestRemoteShutdownTask,
 * and cancelling the fingerprint dialog falls back to the password dialog.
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
import global.ontrack.ontrackpersonal.tasks.RequestRemoteShutdownTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import me.aflak.libraries.callback.FingerprintDialogCallback;
import me.aflak.libraries.fingerprint.FingerprintDialog;

public class RemoteShutdownActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag set on the shutdown button in loadActivity and matched in onClick to recognise its
     * clicks.
     */
    private static final String REQUEST_REMOTE_SHUTDOWN = "REQUEST_REMOTE_SHUTDOWN";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_shutdown);
        this.loadActionBar();
        this.loadActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) arrow, enabled in loadActionBar, behaves like the back button and consumes
        // the event.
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
        // With no key listener the field accepts no typed input, so the message stays read-only
        // while still looking like an edit field.
        etMessage.setKeyListener(null);

        TextView tvSelectedVehicle = findViewById(R.id.tv_selected_vehicle);
        // Fills the format string with the vehicle's alias and then its plate; the selected
        // remote-shutdown vehicle in OnTrackManager must be set before this screen opens, or this
        // line throws.
        tvSelectedVehicle.setText(getString(R.string.remote_shutdown_activity_selected_vehicle,
                OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getAlias(),
                OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getPlate()));

        Button bRemoteShutdown = findViewById(R.id.b_remote_shutdown);
        bRemoteShutdown.setTag(REQUEST_REMOTE_SHUTDOWN);
        bRemoteShutdown.setOnClickListener(this);
    }


    public void requestRemoteShutDown(){
        // The arguments after the endpoint path are key/value pairs: the logged-in user's id and
        // the selected vehicle's plate. The task receives this activity so it can report back to
        // it.
        new RequestRemoteShutdownTask(this).execute("ws/api/web/v1/turnoff-request/create-turnoff-request",
                "id_person", OnTrackManager.getInstance().getUser().getId(),
                "plate", OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getPlate());
    }

    @Override
    public void onClick(View v) {
        // Only the view tagged in loadActivity is registered with this listener; an untagged view
        // would throw on toString.
        String tag = v.getTag().toString();

        if(tag.equals(REQUEST_REMOTE_SHUTDOWN)){

            // The service can be null on devices without fingerprint support, so null is handled
            // the same way as missing hardware or no enrolled fingerprint.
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
                                requestRemoteShutDown();
                            }

                            @Override
                            public void onAuthenticationCancel() {
                                Dialogs.getInstance().showPasswordDialog(RemoteShutdownActivity.this);
                            }
                        })
                        .show();
            }
        }
    }
}
