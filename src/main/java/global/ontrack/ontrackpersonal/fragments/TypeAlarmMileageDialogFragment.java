/*
 * Collects the mileage value for the maintenance alarm that OnTrackManager holds as current, as
 * the step between the alarm-mode selection dialog and the alarm review dialog. onCreateDialog
 * builds the view and prefills the field from the alarm's existing condition. onStart dims the
 * screen behind the dialog. onClick either goes back to mode selection or replaces the condition
 * and moves on. The current maintenance alarm must be set before this dialog is created, because
 * every step reads it without a null check.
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

public class TypeAlarmMileageDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etMileage;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_alarm_mileage, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // UI components
        etMileage = view.findViewById(R.id.et_mileage);
        // A condition set earlier, for example by the recurrent step, is shown again only if its
        // value parses as an int: "15000" prefills the field, while "1.5", "abc" or a null value
        // throw and leave the field empty.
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
        // This runs after super.onStart() so the dialog already has its window. A dimAmount of
        // 0.60 darkens what lies behind it, and the flag is ORed in so that flags already on the
        // window stay set.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons tagged in onCreateDialog use this listener, so the tag alone
        // chooses the branch.
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectAlarmModeDialog(getActivity());
            // The previous step is requested before this one is dismissed, so both calls read
            // getActivity() before dismissal.
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // Only an exactly empty string is refused; text such as "  " passes and is stored as
            // typed.
            if(!etMileage.getText().toString().equals("")){
                // Any earlier condition is replaced, not edited, and the text is stored unparsed.
                // The third argument is 0 here and 2 in the recurrent step; the other arguments
                // match.
                OnTrackManager.getInstance().getCurrentMaintenanceAlarm().setAlarmCondition(new AlarmCondition(0, etMileage.getText().toString(), 0, 4));
                Dialogs.getInstance().showAlarmReviewDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else etMileage.setError(getString(R.string.type_alarm_mileage_condition_dialog_fragment_empty_field));
        }
    }
}
