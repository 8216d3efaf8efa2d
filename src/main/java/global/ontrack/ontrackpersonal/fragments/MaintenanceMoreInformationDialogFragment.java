/*
 * Shows OnTrackManager's terms-and-conditions text as read-only content in a dimmed dialog with a
 * single close button. onCreateDialog inflates the layout, fills the text and wires the button.
 * onStart changes the window attributes once the dialog window exists, and onClick dismisses the
 * dialog through the Dialogs helper.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Terms and conditions dialog fragment
 */
public class MaintenanceMoreInformationDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Button tag
     */
    private static final String CLOSE = "CLOSE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        View view;
        TextView tvTitle;
        EditText etInformation;
        Button bClose;

        builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_maintenance_more_information, null);
        builder.setView(view);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.terms_and_conditions));
        etInformation = view.findViewById(R.id.et_information);
        // A null key listener blocks typing into the EditText while it still displays the text.
        etInformation.setKeyListener(null);
        etInformation.setText(OnTrackManager.getInstance().getTermsAndConditions());
        bClose = view.findViewById(R.id.b_close);
        // Buttons are identified in onClick by string tag, not by view id.
        bClose.setTag(CLOSE);
        bClose.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window belongs to the dialog returned from onCreateDialog, so its attributes are
        // adjusted here, after the dialog exists.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        String tag;

        // getTag() is safe to dereference because only the tagged close button is registered with
        // this listener.
        tag = view.getTag().toString();
        if (tag.equals(CLOSE)) {
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
