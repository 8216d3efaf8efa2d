/*
 * Lets the user pick the expiration day of the document being built through OnTrackManager,
 * between the document-number step and the days step. Only today or later can be picked. A
 * previously stored expiration date is shown again after converting it back to the device zone.
 * Continue stores local midnight of the picked day, in UTC, on the shared document and opens the
 * days step. Back returns to the number step without saving.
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
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SelectDocumentExpirationDateDialogFragment extends DialogFragment
        implements View.OnClickListener {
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
        View view = inflater.inflate(R.layout.dialog_fragment_select_document_expiration_date, null);
        builder.setView(view);

        dpDate = view.findViewById(R.id.dp_date);
        // Same start-of-today minimum as the other date steps, so earlier days are disabled.
        dpDate.setMinDate(DateTime.now().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis());

        // Restores a date stored earlier when the user comes back to this step, as the local day
        // it was picked on.
        if(OnTrackManager.getInstance().getCurrentDocument().getExpirationDate() != null){
            // Relies on a current document being set. Example at UTC+2: a stored 22:00 UTC on the
            // previous day becomes local 00:00 of the picked day, so the picker shows the day the
            // user chose rather than the day before.
            DateTime dateTime = OnTrackManager.getInstance().getCurrentDocument().getExpirationDate().withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            // DatePicker months are 0-based, so Joda's month is lowered by one.
            dpDate.updateDate(dateTime.getYear(), dateTime.getMonthOfYear()-1, dateTime.getDayOfMonth());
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
        // Dims the screen behind the dialog to 60% once the dialog's window exists.
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        if(tag.equals(BACK)){
            // Back discards the picker's value; only Continue stores a date.
            Dialogs.getInstance().showTypeDocumentNumberDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            //Get the info
            int year = dpDate.getYear();
            // Restores Joda's 1 to 12 month from the picker's 0-based value.
            int month = dpDate.getMonth() + 1;
            int day = dpDate.getDayOfMonth();

            DateTime datetime = new DateTime(year, month, day, 0, 0, 0,
                    DateTimeZone.forID(TimeZone.getDefault().getID()));

            // Stored in UTC; the zone conversion in onCreateDialog reverses this when the user
            // comes back to this step.
            datetime = datetime.withZone(DateTimeZone.UTC);
            // Overwrites any expiration date the document already had.
            OnTrackManager.getInstance().getCurrentDocument().setExpirationDate(datetime);
            Dialogs.getInstance().showTypeDocumentDaysDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
