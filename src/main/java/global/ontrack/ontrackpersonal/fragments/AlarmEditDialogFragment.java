/*
 * Shows the maintenance alarm held as current by OnTrackManager, with its type title and a
 * condition line, and offers close, edit and delete buttons. The alarm is read when the dialog is
 * built, so it must be set in OnTrackManager before the dialog is created. Delete starts
 * DeleteAlarmTask with this fragment and the alarm's id. Close clears the current alarm and
 * dismisses the dialog.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.DeleteAlarmTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

public class AlarmEditDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String CLOSE = "CLOSE";
    private static final String EDIT = "EDIT";
    private static final String DELETE = "DELETE";

    public AlarmEditDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_alarm_edit, null);
        builder.setView(view);

        MaintenanceAlarm maintenanceAlarm = OnTrackManager.getInstance()
                .getCurrentMaintenanceAlarm();

        TextView tvAlarmType = view.findViewById(R.id.tv_alarm_type);
        tvAlarmType.setText(OnTrackManager.getInstance().getMaintenanceAlarmTitleByAbbreviation(
                maintenanceAlarm.getAbbreviation(), getActivity()));

        TextView tvAlarmCondition = view.findViewById(R.id.tv_alarm_condition);
        String text = "";
        // Mode selects the condition text: 0 shows the value as a mileage, 1 reformats the stored
        // date into a user-friendly form, and any other mode uses the recurrent string with the
        // raw value.
        if (maintenanceAlarm.getMode() == 0) {
            text = getString(R.string.alarm_edit_dialog_fragment_mileage,
                    maintenanceAlarm.getAlarmCondition().getValue());
        } else if (maintenanceAlarm.getMode() == 1) {
            String entireDate = maintenanceAlarm.getAlarmCondition().getValue();
            text = getString(R.string.alarm_edit_dialog_fragment_date,
                    Operations.parseDateDateFormatUserFriendly(
                            Operations.formatDate(entireDate)));
        } else {
            text = getString(R.string.alarm_edit_dialog_fragment_recurrent,
                    maintenanceAlarm.getAlarmCondition().getValue());
        }
        tvAlarmCondition.setText(text);


        // Button tags route all three clicks through the one onClick handler.
        Button bClose = view.findViewById(R.id.b_close);
        bClose.setTag(CLOSE);
        bClose.setOnClickListener(this);

        Button bEdit = view.findViewById(R.id.b_edit);
        bEdit.setTag(EDIT);
        bEdit.setOnClickListener(this);

        Button bDelete = view.findViewById(R.id.b_delete);
        bDelete.setTag(DELETE);
        bDelete.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        String action = view.getTag().toString();

        if (action.equals(CLOSE)) {
            // Close clears the shared current alarm, so it no longer points at this alarm after
            // the dialog goes away.
            OnTrackManager.getInstance().setCurrentMaintenanceAlarm(null);
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        } else if (action.equals(EDIT)) {

        } else if (action.equals(DELETE)) {
            // The id is read from OnTrackManager at click time, so the current alarm must still be
            // set; this branch does not dismiss the dialog itself.
            DeleteAlarmTask deleteAlarmTask = new DeleteAlarmTask(getActivity(), this);
            deleteAlarmTask.execute("ws/api/web/v1/vehicle-maintenance-alert/delete-vehicle-maintenance-mobile",
                    "id", String.valueOf(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getId()));
        }
    }
}
