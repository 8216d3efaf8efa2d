/*
 * Shows a one-button notice from its layout on a transparent theme; onStart dims what lies behind
 * it, and the accept button closes it through the Dialogs helper with no other action.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Tells the user that the vehicle has no tracking device.
 */
public class NoDeviceDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_no_device, null);
        builder.setView(view);
        view.findViewById(R.id.b_accept).setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window's attributes are read, changed and passed back, since setAttributes is what
        // applies them; dimAmount 0.6 with FLAG_DIM_BEHIND darkens the screen behind by 60
        // percent.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        Dialogs.dismissDialog(getActivity(), this);
    }
}
