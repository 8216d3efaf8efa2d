/*
 * Shows the update notice and, on each tap of its button, sends the user to this app's store
 * listing, trying the store app first and a web page second. The button never dismisses the
 * dialog, so the notice is still there when the user returns.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;

/**
 * Tells the user that this version is no longer supported and opens the store. It stays open, so
 * the app cannot be used until it is updated.
 */
public class UpdateVersionDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_update_version, null);
        builder.setView(view);
        view.findViewById(R.id.b_update).setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Same 60 percent dim behind the dialog as the other notices.
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        try {
            // The market scheme is handled by an installed store app; the listing is found by this
            // app's package name.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        }
        catch (ActivityNotFoundException anfe) {
            // No app handles the market scheme, so the same listing opens as a web page in
            // whatever handles https links.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                                                         getActivity().getPackageName())));
        }
    }
}
