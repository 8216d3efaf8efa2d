/*
 * Confirms the user's identity and then texts a fixed command to the SIM of the selected vehicle's
 * tracking device. The screen shows a read-only explanation and the vehicle's alias and plate.
 * Tapping send opens the fingerprint dialog when the device supports it and the password dialog
 * otherwise. The three string resource fields decide every text and the command, so a subclass
 * changes the behaviour only by reassigning them before onCreate runs.
 */
package global.ontrack.ontrackpersonal.activities;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import me.aflak.libraries.callback.FingerprintDialogCallback;
import me.aflak.libraries.fingerprint.FingerprintDialog;

/**
 * Sends the turn-off SMS command to the tracker of the profile vehicle, after fingerprint or
 * password confirmation. RemoteSMSTurnOnActivity swaps in the turn-on texts.
 */
public class RemoteSMSTurnOffActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * These are instance fields rather than constants so that a subclass initializer can overwrite
     * them. Initializers run during construction, before onCreate reads the fields.
     */
    int message = R.string.remote_sms_activity_turn_off_message;
    int command = R.string.sms_turn_off_command;
    int sent = R.string.remote_sms_activity_turn_off_sent;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_sms);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditText etMessage = findViewById(R.id.et_message);
        // setText with an int loads that string resource, and the null key listener makes the
        // field read-only.
        etMessage.setText(message);
        etMessage.setKeyListener(null);

        // The selected profile vehicle must already be set in the singleton before this screen
        // starts, because its alias and plate are read right away.
        Vehicle vehicle = OnTrackManager.getInstance().getSelectedProfileVehicle();
        TextView tvSelectedVehicle = findViewById(R.id.tv_selected_vehicle);
        tvSelectedVehicle.setText(getString(R.string.remote_shutdown_activity_selected_vehicle, vehicle.getAlias(), vehicle.getPlate()));

        Button bSendSms = findViewById(R.id.b_send_sms);
        bSendSms.setOnClickListener(this);

        // The permission is requested up front with request code 0. sendSMS checks it again rather
        // than relying on a result callback.
        if (!ApplicationManager.hasPermission(Manifest.permission.SEND_SMS))
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.SEND_SMS}, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // Falls back to the password dialog when there is no fingerprint service, no sensor or no
        // enrolled finger.
        if (fingerprintManager == null || !(fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()))
            Dialogs.getInstance().showPasswordDialog(this);
        else
            FingerprintDialog.initialize(this)
                    .title(R.string.ontrack_says)
                    .message(R.string.remote_shutdown_activity_fingerprint_message)
                    .callback(new FingerprintDialogCallback()
                    {
                        @Override
                        public void onAuthenticationSucceeded()
                        {
                            sendSMS();
                        }

                        @Override
                        public void onAuthenticationCancel()
                        {
                            // Cancelling the fingerprint prompt also offers the password route
                            // instead of dropping the request.
                            Dialogs.getInstance().showPasswordDialog(RemoteSMSTurnOffActivity.this);
                        }
                    })
                    .show();
    }

    /**
     * Sends the command to the tracker's SIM number; without the SEND_SMS permission nothing is
     * sent and the user is told so.
     */
    public void sendSMS()
    {
        if (!ApplicationManager.hasPermission(Manifest.permission.SEND_SMS))
        {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
            return;
        }

        // No sent or delivery PendingIntents are passed, so the confirmation below follows the
        // hand-off to the SMS service, not a delivery report.
        SmsManager.getDefault().sendTextMessage(OnTrackManager.getInstance().getSelectedProfileVehicle().getTrackingDevice().getSimNumber(), null, getString(command), null, null);

        // The listener is set before the dialog is shown, so accepting it closes this screen.
        Dialogs.getInstance().setListener(accepted -> finish());
        Dialogs.getInstance().showAcceptDialogWithEvent(this, getString(R.string.ontrack_says), getString(sent), getString(R.string.accept), false);
    }
}
