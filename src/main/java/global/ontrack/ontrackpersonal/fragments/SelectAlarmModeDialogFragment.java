/*
 * Second step of the maintenance alarm chain: it lists the three alarm modes, records the tapped
 * mode on the shared alarm held by OnTrackManager, and on Continue opens the dialog for that mode.
 * The list is filled once in onCreateDialog. Each tap writes the mode straight into the alarm, so
 * the choice survives leaving and returning to this step. Back goes to the type step, and Continue
 * with no mode chosen shows a notice and keeps this dialog open.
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
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;

public class SelectAlarmModeDialogFragment extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // Tags
    private static final String CONTINUE = "CONTINUE";
    private static final String BACK = "BACK";

    private ListView lvAlarmModes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_fragment_select_alarm_mode, null);
        builder.setView(view);

        lvAlarmModes = view.findViewById(R.id.lv_alarm_modes);
        // Row taps are handled here and write the choice into the shared alarm; the fragment keeps
        // no selection of its own.
        lvAlarmModes.setOnItemClickListener(this);
        // Must run after lvAlarmModes has been found, since it sets the adapter on that list.
        setAlarmModes();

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
        // Same 60% dim behind the dialog as the other steps, applied once the dialog's window
        // exists.
        window.setAttributes(windowParams);
    }

    /**
     * Builds the list items as boxed Integers, which onItemClick unboxes back into the mode
     * number.
     */
    public void setAlarmModes(){
        // Alarm modes: 0 mileage, 1 date, 2 recurrent
        ArrayList<Object> options = new ArrayList<>();
        options.add(0);
        options.add(1);
        options.add(2);
        // ALARM_MODES selects how the shared adapter renders these items; the type step passes
        // ALARM_TYPES for abbreviations.
        lvAlarmModes.setAdapter(new MaintenanceElementsAdapter(getActivity(), options, MaintenanceElementsAdapter.ALARM_MODES));
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectAlarmTypeDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // Get alarm mode
            int alarmMode = OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getMode();

            // -1 means no mode selected yet
            if(alarmMode != -1){
                // Example: tapping the second row stored 1, so Continue opens the date picker
                // step.
                if(alarmMode == 0){
                    Dialogs.getInstance().showTypeAlarmMileageDialog(getActivity());
                }
                else if(alarmMode == 1){
                    Dialogs.getInstance().showSelectAlarmDateDialog(getActivity());
                }
                else if(alarmMode == 2){
                    Dialogs.getInstance().showTypeAlarmRecurrentDialog(getActivity());
                }

                // The dialog closes only when a mode was set; the notice branch below leaves it
                // open so a mode can still be picked.
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else {
                // The notice is shown while this dialog stays open.
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says),
                        getString(R.string.select_alarm_mode_dialog_fragment_no_selection), getString(R.string.accept), false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Expects the adapter to hand back the Integer items from setAlarmModes; the cast unboxes
        // them into the mode number.
        int alarmMode = (int) adapterView.getItemAtPosition(i);
        // Overwrites any earlier tap, so only the last choice counts. The adapter is then told to
        // redraw its rows against the updated alarm.
        OnTrackManager.getInstance().getCurrentMaintenanceAlarm().setMode(alarmMode);
        ((MaintenanceElementsAdapter)adapterView.getAdapter()).notifyDataSetChanged();
    }
}
