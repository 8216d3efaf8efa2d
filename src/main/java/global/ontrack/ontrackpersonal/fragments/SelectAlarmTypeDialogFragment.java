/*
 * First step of the maintenance alarm chain: it lists the abbreviations held by OnTrackManager,
 * stores the tapped one on the shared current alarm, and on Continue opens the mode step. It
 * creates that shared alarm when none exists, and the later steps rely on it being there. It
 * clears the alarm when the user backs out to the create-maintenance dialog. Continue is refused
 * with a notice while no abbreviation has been chosen.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.MaintenanceElementsAdapter;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class SelectAlarmTypeDialogFragment extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // Tags
    private static final String CONTINUE = "CONTINUE";
    private static final String BACK = "BACK";

    private ListView lvAlarmTypes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_fragment_select_alarm_type, null);
        builder.setView(view);

        // Creates the alarm only when it is missing, so coming back from the mode step keeps the
        // abbreviation and mode already chosen.
        if(OnTrackManager.getInstance().getCurrentMaintenanceAlarm() == null){
            OnTrackManager.getInstance().setCurrentMaintenanceAlarm(new MaintenanceAlarm());
        }

        lvAlarmTypes = view.findViewById(R.id.lv_alarm_types);
        lvAlarmTypes.setOnItemClickListener(this);
        setAlarmTypes();

        // Back button
        Button bBack = view.findViewById(R.id.b_back);
        bBack.setTag(BACK);
        bBack.setOnClickListener(this);

        // Continue button
        Button bContinue = view.findViewById(R.id.b_continue);
        bContinue.setTag(CONTINUE);
        bContinue.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims the screen behind the dialog to 60% once the dialog's window exists.
        window.setAttributes(windowParams);
    }

    public void setAlarmTypes(){
        // The items are the manager's abbreviation Strings, cast back in onItemClick;
        // ALARM_TYPES selects how the adapter renders them.
        lvAlarmTypes.setAdapter(new MaintenanceElementsAdapter(getActivity(),
                OnTrackManager.getInstance().getAbbreviations(),
                MaintenanceElementsAdapter.ALARM_TYPES));
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        if(tag.equals(BACK)){
            // Restart current alarm
            OnTrackManager.getInstance().setCurrentMaintenanceAlarm(null);

            // Because the alarm was cleared first, the next visit to this step builds a brand-new
            // alarm in onCreateDialog.
            Dialogs.getInstance().showCreateMaintenanceDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // Passes only once onItemClick has set an abbreviation, or when the alarm already
            // carried one from an earlier visit.
            if(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAbbreviation() != null){
                Dialogs.getInstance().showSelectAlarmModeDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else {
                // Leaves this dialog open behind the notice so a type can still be picked.
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says),
                        getString(R.string.select_alarm_type_dialog_fragment_no_selection), getString(R.string.accept), false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each tap overwrites the stored abbreviation, so only the last choice reaches the mode
        // step.
        String abbreviation = (String) adapterView.getItemAtPosition(i);
        OnTrackManager.getInstance().getCurrentMaintenanceAlarm().setAbbreviation(abbreviation);
        ((MaintenanceElementsAdapter)adapterView.getAdapter()).notifyDataSetChanged();
    }
}
