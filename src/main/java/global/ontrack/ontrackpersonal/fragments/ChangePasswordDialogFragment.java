/*
 * Collects the current password, a new one and its confirmation, checks them locally, and submits
 * a change-password request through ChangePasswordTask. onCreateDialog keeps the three fields and
 * the accept button in fields so onClick can read and mark them, and onStart dims the background.
 * onClick runs its checks in a fixed order: current not empty, new not empty, confirmation not
 * empty, new equals confirmation, and new matches REGEX. It stops at the first failure, setting an
 * error on the offending field or showing an accept dialog when the format is wrong.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.tasks.ChangePasswordTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

public class ChangePasswordDialogFragment extends DialogFragment implements View.OnClickListener {

  private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
  /**
   * Requires at least one uppercase letter, one of ! @ # $ & *, one digit, one lowercase letter
   * and eight or more characters in total. For example, "Abcdef1!" passes, "abcdef1!" fails for
   * lack of an uppercase letter, and "Abc1!" fails on length.
   */
  private static final String REGEX           = "^(?=.*[A-Z])(?=.*[!@#$&*])(?=.*[0-9])(?=.*[a-z]).{8,}$";

  /**
   * Kept as a field because onClick recolours it depending on which check failed.
   */
  private Button   bAccept;
  private EditText etCurrentPassword;
  private EditText etNewPassword;
  private EditText etConfirmNewPassword;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder       = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
    final LayoutInflater      inflater      = getActivity().getLayoutInflater();
    @SuppressLint("InflateParams")
    final View                dialogView    = inflater.inflate(R.layout.dialog_fragment_change_password, null);

    etCurrentPassword    = dialogView.findViewById(R.id.et_current_password);
    etNewPassword        = dialogView.findViewById(R.id.et_new_password);
    etConfirmNewPassword = dialogView.findViewById(R.id.et_confirm_new_password);

    bAccept = dialogView.findViewById(R.id.b_accept);

    bAccept.setTag(CHANGE_PASSWORD);
    bAccept.setOnClickListener(this);

    builder.setView(dialogView);

    return builder.create();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Same 60% background dim as the other dialogs, applied on every start.
    final Window window = getDialog().getWindow();
    final WindowManager.LayoutParams layoutParams = window.getAttributes();

    layoutParams.dimAmount = 0.6f;
    layoutParams.flags    |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(layoutParams);
  }

  @Override
  public void onClick(View view) {
    final String tag = view.getTag().toString();

    if (tag.equals(CHANGE_PASSWORD)) {
      final String currentPassword    = etCurrentPassword.getText().toString();
      final String newPassword        = etNewPassword.getText().toString();
      final String confirmNewPassword = etConfirmNewPassword.getText().toString();

      // Only the first failing check is reported; if both current and new are empty, only the
      // current field gets an error.
      if (!currentPassword.isEmpty()) {
        if (!newPassword.isEmpty()) {
          if (!confirmNewPassword.isEmpty()) {
            // The comparison is exact and case-sensitive, and the text is not trimmed.
            if (newPassword.equals(confirmNewPassword)) {
              if (Operations.isRegexValid(REGEX, newPassword)) {
                final ChangePasswordTask changePasswordTask =
                    new ChangePasswordTask(getActivity(), this);

                // Only the old and new passwords are sent; the confirmation is checked locally
                // only.
                changePasswordTask.execute("ws/api/web/v1/w-s-profile/change-user-password",
                                           "old_password", currentPassword,
                                           "password",     newPassword);
              } else
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says),
                                                       getString(R.string.settings_activity_change_password_wrong_format),
                                                       getString(R.string.accept), true);
            } else {
              // On a mismatch the button is recoloured with green_button, while the empty-field
              // branches use gray_button.
              bAccept.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_button));
              etConfirmNewPassword.setError(getString(R.string.settings_activity_different_passwords));
            }
          } else {
            bAccept.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_button));
            etConfirmNewPassword.setError(getString(R.string.blank_field));
          }
        } else {
          bAccept.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_button));
          etNewPassword.setError(getString(R.string.blank_field));
        }
      } else {
        bAccept.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_button));
        etCurrentPassword.setError(getString(R.string.blank_field));
      }
    }
  }

}
