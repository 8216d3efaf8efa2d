/*
 * Lists the current vehicle's history windows and lets the user pick one or ask for the e-mail
 * report. A pick is stored as the selected window in OnTrackManager; the hosting HistoricActivity
 * then updates its selection, repaints the points and rebuilds its slider, and the dialog closes.
 * The report button opens the address dialog and closes this one.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.HistoricActivity;
import global.ontrack.ontrackpersonal.adapters.WindowsAdapter;
import global.ontrack.ontrackpersonal.entities.Window;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Lists the day's windows (trips) of the current vehicle; a pick is shown by HistoricActivity.
 * Also starts the e-mail report, which covers every window of the day.
 */
public class WindowsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_windows, null);
        builder.setView(view);

        ListView lvWindows = view.findViewById(R.id.lv_windows);
        // Rows read the windows already held in the vehicle's Historic; an empty list shows no
        // rows.
        lvWindows.setAdapter(new WindowsAdapter(getActivity(), DeviceSessionManager.getInstance().getCurrentVehicle().getHistoric().getWindows()));
        lvWindows.setOnItemClickListener(this);

        // The report flow goes on in the address dialog, and this one closes as it opens.
        view.findViewById(R.id.b_send_report).setOnClickListener(v -> {
            Dialogs.getInstance().showAddressProgressDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fully qualified because the imported entity Window would otherwise shadow the Android
        // class.
        android.view.Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row item is a Window entity from the adapter, stored in shared state before the
        // activity is told to update.
        OnTrackManager.getInstance().setSelectedWindow((Window) parent.getItemAtPosition(position));
        // The cast holds only when this dialog is shown from HistoricActivity; any other host
        // throws ClassCastException.
        HistoricActivity historicActivity = (HistoricActivity) getActivity();
        historicActivity.updateSelectedWindow();
        // Painting clears the map, so the slider, whose progress places the vehicle marker, comes
        // after it.
        historicActivity.paintHistoricPoints();
        historicActivity.setupSeekBar();
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
