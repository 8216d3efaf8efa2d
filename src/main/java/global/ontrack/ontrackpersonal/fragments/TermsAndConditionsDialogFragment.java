/*
 * Shows the terms text held by OnTrackManager and makes the user either accept it or log out.
 * Accepting sends the terms id through AcceptTermsAndConditionsTask, which is handed this
 * fragment, and leaves the dialog open. Declining closes the dialog first and then starts
 * LogoutTask with the current session token.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.AcceptTermsAndConditionsTask;
import global.ontrack.ontrackpersonal.tasks.LogoutTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class TermsAndConditionsDialogFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Tags set on the two clickable text views.
     */
    private static final String ACCEPT = "ACCEPT";
    private static final String DONT_ACCEPT = "DONT_ACCEPT";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_terms_and_conditions, null);
        builder.setView(view);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.terms_and_conditions));

        EditText etInformation = view.findViewById(R.id.et_information);
        // With no key listener, typing is ignored, so the terms show in an EditText but cannot be
        // edited.
        etInformation.setKeyListener(null);
        etInformation.setText(OnTrackManager.getInstance().getTermsAndConditions());

        TextView tvAccept = view.findViewById(R.id.tv_accept);
        tvAccept.setTag(ACCEPT);
        tvAccept.setOnClickListener(this);

        TextView tvDontAccept = view.findViewById(R.id.tv_dont_accept);
        tvDontAccept.setTag(DONT_ACCEPT);
        tvDontAccept.setOnClickListener(this);

        return builder.create();
    }

    /**
     * Dims the screen behind the dialog at 0.6, as the share dialogs do.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        if (tag.equals(ACCEPT)) {
            // The terms id goes out as a string parameter; this branch does not dismiss the
            // dialog.
            new AcceptTermsAndConditionsTask(getActivity(), this).execute(
                new String[] {"ws/api/web/v1/terms-and-conditions-user/accept-terms-and-conditions", "id_terms_and_conditions",
                String.valueOf(OnTrackManager.getInstance().getTermsAndConditionsId())});
        }
        else if (tag.equals(DONT_ACCEPT)) {
            // Closes the dialog first, then logs out with the session token.
            Dialogs.getInstance().dismissDialog(getActivity(), this);

            new LogoutTask(getActivity()).execute(new String[]{"ws/api/web/v1/w-s-authentication/logout", "token", OnTrackManager.getInstance().getSessionToken()});
        }
    }
}
