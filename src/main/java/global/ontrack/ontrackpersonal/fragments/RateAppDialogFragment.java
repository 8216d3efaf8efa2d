/*
 * Asks the user to rate the app and reports the answer through RateAppTask to the user-rating
 * endpoint, sending status 1 for yes, 2 for later and 0 for no. Building the dialog records in
 * OnTrackManager that it has been shown, and onStart dims the screen behind it. A yes also opens
 * this app's store listing, first through the market scheme and then as a web page if no activity
 * handles that scheme. Each of the three answers then dismisses the dialog.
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
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.RateAppTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Rate app dialog fragment
 */
public class RateAppDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Buttons tag
     */
    private static final String YES = "YES";
    /**
     * These tags are what onClick compares against to tell the three buttons apart.
     */
    private static final String NO = "NO";
    private static final String LATER = "LATER";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        View view;
        Button bYes;
        Button bLater;
        Button bNo;

        builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_rate_app, null);
        builder.setView(view);
        bYes = view.findViewById(R.id.b_yes);
        bYes.setTag(YES);
        bYes.setOnClickListener(this);
        bLater = view.findViewById(R.id.b_later);
        bLater.setTag(LATER);
        bLater.setOnClickListener(this);
        bNo = view.findViewById(R.id.b_no);
        bNo.setTag(NO);
        bNo.setOnClickListener(this);
        // The flag is set when the dialog is built, before and regardless of whether the user ever
        // answers.
        OnTrackManager.getInstance().setRateAppDialogShowed(true);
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
        String tag;
        RateAppTask task;

        tag = view.getTag().toString();
        // A task is created on every click, even for a tag that matches no branch, in which case
        // it is never executed.
        task = new RateAppTask(getActivity());
        if (tag.equals(YES)) {
            // The endpoint is followed by key and value pairs; a yes sends status "1".
            task.execute("ws/api/web/v1/w-s-user-rating/change-user-rating", "status", "1");
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
            catch (ActivityNotFoundException anfe) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                                                             getActivity().getPackageName())));
            }
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if (tag.equals(LATER)) {
            // Later sends status "2" and closes without opening the store.
            task.execute("ws/api/web/v1/w-s-user-rating/change-user-rating", "status", "2");
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if (tag.equals(NO)) {
            // No sends status "0" and closes without opening the store.
            task.execute("ws/api/web/v1/w-s-user-rating/change-user-rating", "status", "0");
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
