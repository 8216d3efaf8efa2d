/*
 * Shows the current vehicle's maintenance alarms in a list and opens an alarm edit dialog when a
 * row is tapped. onCreateView builds the adapter once over the alarm list that
 * DeviceSessionManager returns for its current vehicle. onResume asks that adapter to redraw and
 * recalculates the empty-message visibility from the adapter's count. A tap stores the chosen
 * alarm in the OnTrackManager singleton before showing the dialog, because the dialog call
 * receives only the activity.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.MaintenanceAlarmsAdapter;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Alarms list fragment
 */
public class MaintenanceAlarmsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Held as a field so that onResume can reach the adapter set in onCreateView. It stays null
     * until onCreateView has run.
     */
    private ListView lvAlarms;

    /**
     * Constructor
     */
    public MaintenanceAlarmsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarms, container, false);
        TextView tvNoAlarms = view.findViewById(R.id.tv_no_alarms);
        MaintenanceAlarmsAdapter adapter;

        // The empty-list message is shown by default and hidden when the current vehicle already
        // has alarms. It is checked again on resume.
        if (!DeviceSessionManager.getInstance().getCurrentVehicle().getAlarms().isEmpty()) {
            tvNoAlarms.setVisibility(View.GONE);
        }
        lvAlarms = view.findViewById(R.id.lv_alarms);
        adapter = new MaintenanceAlarmsAdapter(getActivity(), DeviceSessionManager.getInstance().getCurrentVehicle().getAlarms());
        lvAlarms.setAdapter(adapter);
        lvAlarms.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        MaintenanceAlarmsAdapter adapter;

        super.onResume();
        // In the fragment lifecycle onCreateView runs before onResume, so lvAlarms is set here and
        // holds the MaintenanceAlarmsAdapter that the cast expects.
        adapter = (MaintenanceAlarmsAdapter) lvAlarms.getAdapter();
        adapter.notifyDataSetChanged();
        // onCreateView can only hide the message, but this line can both show and hide it, so a
        // list that becomes empty brings the message back.
        getView().findViewById(R.id.tv_no_alarms).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MaintenanceAlarm alarm = (MaintenanceAlarm) parent.getItemAtPosition(position);
        // The tapped item reaches the edit dialog through the shared current alarm rather than as
        // an argument to showAlarmEditDialog.
        OnTrackManager.getInstance().setCurrentMaintenanceAlarm(alarm);
        Dialogs.getInstance().showAlarmEditDialog(getActivity());
    }
}
