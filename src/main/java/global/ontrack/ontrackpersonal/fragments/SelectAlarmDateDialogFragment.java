/*
 * Lets the user pick the calendar day for a date-based maintenance alarm. It is one step in a
 * chain of dialogs that share the alarm being built through the OnTrackManager singleton. On open
 * it limits the picker to today onward and, if the alarm already has a condition, tries to show
 * that condition's date. Continue turns the picked day into local midnight expressed in UTC,
 * stores it as a new AlarmCondition on the shared alarm and opens the review dialog. Back returns
 * to the mode step, and both buttons share one click listener that tells them apart by tag.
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
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.AlarmCondition;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SelectAlarmDateDialogFragment extends DialogFragment implements View.OnClickListener {
    // Tags
    private static final String CONTINUE = "CONTINUE";
    private static final String BACK = "BACK";

    private DatePicker dpDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_fragment_select_alarm_date, null);
        builder.setView(view);

        dpDate = view.findViewById(R.id.dp_date);
        // Days before the current local day are disabled, so an alarm date can only be today or
        // later.
        dpDate.setMinDate(DateTime.now().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis());

        // Relies on a current maintenance alarm already being set; the type step creates one when
        // none exists. With no condition yet, the picker keeps its default day.
        if(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAlarmCondition()!=null){
            try{
                DateTime dateTime = Operations.formatDate(OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAlarmCondition().getValue());
                // Joda months run 1 to 12 while DatePicker months run 0 to 11, so March (3) is
                // passed as 2. Any exception while reading or parsing the stored value is
                // swallowed, and the picker then keeps its default day.
                dpDate.updateDate(dateTime.getYear(), dateTime.getMonthOfYear()-1, dateTime.getDayOfMonth());
            } catch (Exception ignored){

            }
        }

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
        // Dims the activity behind the dialog to 60%. This is done in onStart because the dialog
        // and its window exist only after onCreateDialog has run.
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectAlarmModeDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            //Get the info
            int year = dpDate.getYear();
            // Converts back from the picker's 0-based month: picker value 2 becomes Joda month 3.
            int month = dpDate.getMonth() + 1;
            int day = dpDate.getDayOfMonth();

            DateTime datetime = new DateTime(year, month, day, 0, 0, 0,
                    DateTimeZone.forID(TimeZone.getDefault().getID()));

            // Keeps the same instant but shows it in UTC; at UTC+2, 00:00 on the picked day
            // becomes 22:00 UTC on the previous day.
            datetime = datetime.withZone(DateTimeZone.UTC);

            // Id 0, selected 1, date condition type 4
            AlarmCondition alarmCondition = new AlarmCondition(0,
                    Operations.parseDateFormat(datetime),
                    1,
                    4);

            // Replaces any earlier condition, so coming back here and pressing Continue again
            // overwrites the stored date rather than adding a second one.
            OnTrackManager.getInstance().getCurrentMaintenanceAlarm().setAlarmCondition(alarmCondition);

            // Date-based alarms go straight to the review dialog from here.
            Dialogs.getInstance().showAlarmReviewDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
