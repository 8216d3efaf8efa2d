/*
 * Asks for the user's password and then either checks it through the web service or requests a
 * reset email. Buttons are told apart by string tags set in onCreateDialog. onClick starts
 * CheckPasswordTask, passing this fragment, the typed password and the stored USER_MPASS flag, or
 * starts ForgotPasswordTask with the stored USER_LOGIN value. An empty field is caught locally
 * with a field error, and cancel dismisses the dialog through the Dialogs helper.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CheckPasswordTask;
import global.ontrack.ontrackpersonal.tasks.ForgotPasswordTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Password dialog fragment
 */
public class PasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Class variables
     */
    private EditText etPassword;

    /**
     * Buttons tags
     */
    private static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    /**
     * The tags must be distinct, compile-time constant strings because the switch in onClick uses
     * them as case labels.
     */
    private static final String CANCEL = "CANCEL";
    private static final String ACCEPT = "ACCEPT";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        View view;
        Button bForgotPassword;
        Button bCancel;
        Button bAccept;

        builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_password, null);
        builder.setView(view);
        // Kept so that onClick can read the typed password and mark the field with an error.
        etPassword = view.findViewById(R.id.et_password);
        bForgotPassword = view.findViewById(R.id.b_forgot_password);
        bForgotPassword.setTag(FORGOT_PASSWORD);
        bForgotPassword.setOnClickListener(this);
        bCancel = view.findViewById(R.id.b_cancel);
        bCancel.setTag(CANCEL);
        bCancel.setOnClickListener(this);
        bAccept = view.findViewById(R.id.b_accept);
        bAccept.setTag(ACCEPT);
        bAccept.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        // A view without a tag would throw here; all three registered buttons are tagged in
        // onCreateDialog.
        String tag = view.getTag().toString();

        switch (tag) {
            case FORGOT_PASSWORD:
                // Arguments alternate between key and value, so the email key carries the
                // USER_LOGIN preference. Unlike CheckPasswordTask, this task is not given the
                // fragment.
                new ForgotPasswordTask(getActivity()).execute("ws/api/web/v1/w-s-authentication/forgot-password-email", "email",
                                                              OnTrackManager.getInstance().getSharedPreference("USER_LOGIN"));
                break;
            case CANCEL:
                Dialogs.getInstance().dismissDialog(getActivity(), this);
                break;
            case ACCEPT:
                // The text is not trimmed, so input made only of spaces, such as " ", counts as
                // non-empty and is sent.
                if (!etPassword.getText().toString().isEmpty()) {
                    // The mpass value is the USER_MPASS preference turned into "true" or "false"
                    // by String.valueOf.
                    new CheckPasswordTask(getActivity(), this).execute("ws/api/web/v1/w-s-profile/check-correct-password",
                            "password", etPassword.getText().toString(), "mpass",
                            String.valueOf(OnTrackManager.getInstance().getSharedPreferenceBoolean("USER_MPASS")));
                }
                else {
                    // No request is sent; the blank-field message appears on the password field
                    // instead.
                    etPassword.setError(getString(R.string.blank_field));
                }
                break;
            default:
                break;
        }
    }
}
