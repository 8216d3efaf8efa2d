/*
 * Shows a summary of the maintenance alarm being built, read from OnTrackManager, and lets the
 * user go back to the matching input step or confirm creation. Going back opens the mileage, date
 * or recurrent input dialog according to the alarm's mode, then closes this one. Confirming passes
 * this fragment, the current vehicle's plate and a JSON description of the maintenance built by
 * JSONManager to CreateMaintenanceAlarmTask.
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
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CreateMaintenanceAlarmTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.json.JSONException;

public class AlarmReviewDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String CREATE = "CREATE";
    private static final String BACK = "BACK";

    public AlarmReviewDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_alarm_review, null);
        builder.setView(view);

        MaintenanceAlarm maintenanceAlarm = OnTrackManager.getInstance()
                .getCurrentMaintenanceAlarm();

        TextView tvAlarmType = view.findViewById(R.id.tv_alarm_type);
        tvAlarmType.setText(OnTrackManager.getInstance().getMaintenanceAlarmTitleByAbbreviation(
                maintenanceAlarm.getAbbreviation(), getActivity()));

        TextView tvAlarmCondition = view.findViewById(R.id.tv_alarm_condition);
        String text = "";
        // Mode 0 shows the value as a mileage, mode 1 reformats it as a user-friendly date, and
        // every other mode uses the recurrent text; onClick uses the same split for the back
        // button.
        if (maintenanceAlarm.getMode() == 0) {
            text = getString(R.string.alarm_review_dialog_fragment_mileage,
                    maintenanceAlarm.getAlarmCondition().getValue());
        } else if (maintenanceAlarm.getMode() == 1) {
            String entireDate = maintenanceAlarm.getAlarmCondition().getValue();
            text = getString(R.string.alarm_review_dialog_fragment_date,
                    Operations.parseDateDateFormatUserFriendly(
                            Operations.formatDate(entireDate)));
        } else {
            text = getString(R.string.alarm_review_dialog_fragment_recurrent,
                    maintenanceAlarm.getAlarmCondition().getValue());
        }
        tvAlarmCondition.setText(text);


        // Tags let the single onClick tell back from create.
        Button bBack = view.findViewById(R.id.b_back);
        bBack.setTag(BACK);
        bBack.setOnClickListener(this);

        Button bConfirm = view.findViewById(R.id.b_create);
        bConfirm.setTag(CREATE);
        bConfirm.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart() {
        // Dims the screen behind the dialog to 60 percent once the dialog's window exists.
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
        if (action.equals(BACK)) {
            MaintenanceAlarm maintenanceAlarm = OnTrackManager.getInstance()
                    .getCurrentMaintenanceAlarm();
            // Mode picks the dialog to return to: 0 reopens mileage input, 1 reopens date
            // selection, and any other mode reopens recurrent input.
            if (maintenanceAlarm.getMode() == 0) {
                Dialogs.getInstance().showTypeAlarmMileageDialog(getActivity());
            } else if (maintenanceAlarm.getMode() == 1) {
                Dialogs.getInstance().showSelectAlarmDateDialog(getActivity());
            } else {
                Dialogs.getInstance().showTypeAlarmRecurrentDialog(getActivity());
            }

            // The earlier step is opened before this dialog is dismissed, and back leaves the
            // current alarm in OnTrackManager untouched.
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        } else if (action.equals(CREATE)) {
            CreateMaintenanceAlarmTask createMaintenanceAlarmTask =
                    new CreateMaintenanceAlarmTask(getActivity(), this);
            try {
                // The JSON argument is built before execute runs, so if JSONManager throws
                // JSONException the request never starts; the exception is only printed and the
                // dialog stays open.
                createMaintenanceAlarmTask.execute("ws/api/web/v1/vehicle-maintenance/create-vehicle-maintenance",
                        "plate", DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(),
                        "vehicle_maintenance", JSONManager.getVehicleMaintenance(getActivity()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
