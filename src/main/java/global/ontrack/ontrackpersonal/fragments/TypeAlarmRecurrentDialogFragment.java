/*
 * Collects the value for a recurring condition on the maintenance alarm that OnTrackManager holds
 * as current, as the step between alarm-mode selection and the alarm review dialog. The dialog
 * prefills its field from any condition already on the alarm and dims the screen behind itself in
 * onStart. Its two buttons share one click handler that tells them apart by tag. Continue replaces
 * the alarm's condition, while back leaves it untouched. The current maintenance alarm must exist
 * before onCreateDialog runs, since it is dereferenced directly.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.AlarmCondition;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class TypeAlarmRecurrentDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etMileage;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_alarm_recurrent, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // UI components
        etMileage = view.findViewById(R.id.et_mileage);
        // Because the check only looks for a numeric value, a condition written by the mileage
        // step is also shown here. For example, a stored "5000" appears in the field, while a
        // non-integer value such as "5000.5" or a null value is caught and the field stays blank.
        if(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAlarmCondition() != null){
            try {
                // Only prefill when the stored value is numeric
                Integer.parseInt(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAlarmCondition().getValue());
                etMileage.setText(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAlarmCondition().getValue());
            }
            catch (Exception ignored){}
        }

        Button b_back = view.findViewById(R.id.b_back);
        b_back.setTag(BACK);
        b_back.setOnClickListener(this);

        Button b_continue = view.findViewById(R.id.b_continue);
        b_continue.setTag(CONTINUE);
        b_continue.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // getDialog() is valid here because onCreateDialog has already returned the dialog. The
        // dim flag is ORed in so other window flags survive, and the 0.60 amount sets how dark the
        // background becomes.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // The tag strings set on the two buttons decide the branch; a view with no tag would fail
        // at toString().
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectAlarmModeDialog(getActivity());
            // Going back does not clear the alarm's condition, so the value typed here is only
            // kept if continue was pressed.
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // The check compares with "" exactly, so whitespace-only input is accepted and no
            // number check is made.
            if(!etMileage.getText().toString().equals("")){
                // A new condition replaces the old one with the raw text. It differs from the
                // mileage step's condition only in its third argument, 2 instead of 0.
                OnTrackManager.getInstance().getCurrentMaintenanceAlarm().setAlarmCondition(new AlarmCondition(0, etMileage.getText().toString(), 2, 4));
                Dialogs.getInstance().showAlarmReviewDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else etMileage.setError(getString(R.string.type_alarm_recurrent_condition_dialog_fragment_empty_field));
        }
    }
}
