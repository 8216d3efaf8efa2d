/*
 * Checks the typed e-mail and password locally, then starts either a login or a password-reset
 * request. login first asks Firebase for a push token and, once that call completes, builds the
 * device description from DeviceManager and sends it with the credentials through LoginTask.
 * forgotPassword needs only a valid e-mail. A failed check puts an error on the EditText itself
 * and sends nothing.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.DeviceManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.parameters.GeneralParameters;
import global.ontrack.ontrackpersonal.tasks.ForgotPasswordTask;
import global.ontrack.ontrackpersonal.tasks.LoginTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.json.JSONException;

/**
 * Log-in form; LoginTask stores the session, loads the profile and finishes this screen.
 */
public class LoginActivity extends BaseActivity {

    private EditText etEmail;
    private EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        etEmail = findViewById(R.id.et_email);
        // Log out keeps the last user name, so it starts filled in.
        etEmail.setText(OnTrackManager.getInstance().getSharedPreference("USER_LOGIN"));
        etPassword = findViewById(R.id.et_password);

        findViewById(R.id.b_login).setOnClickListener(view -> login());
        findViewById(R.id.tv_forgot_password).setOnClickListener(view -> forgotPassword());
    }

    /**
     * Returns true only for a non-empty address that Operations.isEmailValid accepts; otherwise it
     * puts the matching error on the e-mail field. Blank is tested first, so an empty field
     * reports "blank" rather than a format error.
     */
    private boolean checkEmail(String email) {
        if (email.isEmpty())
            etEmail.setError(getString(R.string.blank_field));
        else if (!Operations.isEmailValid(email))
            etEmail.setError(getString(R.string.input_dialog_fragment_wrong_email_format));
        else
            return true;
        return false;
    }

    private void login() {
        final String email = etEmail.getText().toString();
        final String password = etPassword.getText().toString();
        // Checks stop at the first failure, so at most one field shows an error per tap.
        if (!checkEmail(email))
            return;
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.blank_field));
            return;
        }
        // The push token is asked for first, since it goes inside the device information.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // Runs whether the token call succeeded or failed; a failed call sends an empty token
            // instead of blocking the login.
            DeviceManager deviceManager = DeviceManager.getInstance(this);
            try {
                new LoginTask(this).execute("ws/api/web/v1/w-s-authentication/dual-login",
                        "email", email,
                        "password", password,
                        "type", String.valueOf(GeneralParameters.APP_USER_TYPE),
                        "device", JSONManager.getDeviceInformation(deviceManager.getImei(),
                                task.isSuccessful() ? task.getResult() : "", deviceManager.getBrand(),
                                deviceManager.getModel(), deviceManager.getOSVersion(), "2.0.1"));
            } catch (JSONException e) {
                // Building the device JSON failed, so no request is sent and the user sees this
                // dialog instead.
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ws_json_error_title),
                        getString(R.string.ws_json_error_message), getString(R.string.accept), false);
            }
        });
    }

    private void forgotPassword() {
        String email = etEmail.getText().toString();
        // The password field is not read here; only the e-mail must pass.
        if (checkEmail(email))
            new ForgotPasswordTask(this).execute("ws/api/web/v1/w-s-authentication/forgot-password-email",
                    "email", email);
    }
}
