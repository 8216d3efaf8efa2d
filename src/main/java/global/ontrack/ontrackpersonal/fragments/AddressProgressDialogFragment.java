/*
 * Shows a cancellable progress bar while addresses are resolved for the current vehicle's history
 * points that have none. onCreateDialog gathers those points and sizes the bar. onResume submits
 * one GetAddressProgressTask per point to ThreadPool, and each call to increaseProgress advances
 * the bar by one. When the count reaches the bar's maximum, the dialog closes after a one-second
 * delay and the report emails dialog opens. The running flag, set in onResume and cleared in
 * onStop, decides whether increments count.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.entities.Window;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.tasks.GetAddressProgressTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.ThreadPool;

import java.util.ArrayList;

public class AddressProgressDialogFragment extends DialogFragment implements View.OnClickListener {

    private ProgressBar pbBar;
    private ArrayList<TrackedPoint> trackedPoints;
    private int progress;
    /**
     * True only between onResume and onStop; increaseProgress ignores calls while it is false, and
     * steps dropped that way are never counted.
     */
    private boolean running;

    private static final String CANCEL = "CANCEL";

    public AddressProgressDialogFragment() {
        running = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_address_progress, null);
        builder.setView(view);

        pbBar = view.findViewById(R.id.pb_bar);

        // Collect the highlighted points whose address has not been resolved yet
        trackedPoints = new ArrayList<>();
        for (Window window : DeviceSessionManager.getInstance().getCurrentVehicle()
                .getHistoric().getWindows()) {
            for (Object object : window.getHighlights()) {
                if (object instanceof TrackedPoint) {
                    TrackedPoint trackedPoint = (TrackedPoint) object;
                    // A point also counts as unresolved when its address still holds the loading
                    // placeholder text.
                    if (trackedPoint.getAddress() == null ||
                            trackedPoint.getAddress()
                                    .equals(getString(R.string.main_activity_loading_address))) {
                        trackedPoints.add(trackedPoint);
                    }
                }
            }
        }

        // One progress step per point, or a single step when no point needs an address.
        pbBar.setMax(Math.max(trackedPoints.size(), 1));
        progress = 0;

        Button bCancel = view.findViewById(R.id.b_cancel);
        bCancel.setTag(CANCEL);
        bCancel.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        android.view.Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
        // With no points to resolve, the bar's max is 1, so this single step completes it and
        // starts the delayed close and follow-up dialog at once.
        if (trackedPoints.isEmpty()) increaseProgress();
        for (TrackedPoint trackedPoint : trackedPoints) {
            // Each task gets this fragment and the point's latitude and longitude as strings.
            ThreadPool.submit(new GetAddressProgressTask(getActivity(), this, trackedPoint,
                    new String[]{String.valueOf(trackedPoint.getPosition().latitude),
                    String.valueOf(trackedPoint.getPosition().longitude)}));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        running = false;
    }

    /**
     * Synchronized so that concurrent calls each advance progress once and only one call sees
     * progress equal to max; with 3 points, the third call reaches 3 of 3.
     */
    public synchronized void increaseProgress() {
        if (running) {
            pbBar.setProgress(++progress);
            if (progress == pbBar.getMax()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside the UI-thread runnable, so the dismissal
                        // and the report emails dialog run on the main thread 1000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Dialogs.getInstance().dismissDialog(getActivity(),
                                        AddressProgressDialogFragment.this);
                                Dialogs.getInstance().showReportEmailsDialog(getActivity());
                            }
                        }, 1000);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        String action = view.getTag().toString();
        if (action.equals(CANCEL)) {
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
