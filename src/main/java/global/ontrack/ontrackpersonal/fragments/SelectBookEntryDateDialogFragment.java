/*
 * Lets the user pick the day for the blog entry being built through OnTrackManager, a step between
 * the person step and the comments step. The picker starts at the entry's stored date when there
 * is one and only allows today or later. Continue stores local midnight of the picked day,
 * expressed in UTC, on the shared entry and opens the comments step. Back returns to the person
 * step without saving.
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

public class SelectBookEntryDateDialogFragment extends DialogFragment implements View.OnClickListener {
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
        View view = inflater.inflate(R.layout.dialog_fragment_select_book_entry_date, null);
        builder.setView(view);

        dpDate = view.findViewById(R.id.dp_date);
        // Blocks any day before the current local day.
        dpDate.setMinDate(DateTime.now().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).getMillis());

        // Relies on a current blog entry already being set; when it has no date, the picker keeps
        // its default day.
        if(OnTrackManager.getInstance().getCurrentBlogEntry().getDate() != null){
            DateTime dateTime = OnTrackManager.getInstance().getCurrentBlogEntry().getDate();
            // The fields are read in the zone the stored DateTime carries, and the month is
            // lowered by one for the 0-based DatePicker.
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
        // Dims the screen behind the dialog to 60% after the dialog's window has been created.
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();

        if(tag.equals(BACK)){
            // Back discards the picker's value; only Continue writes a date.
            Dialogs.getInstance().showTypeBookEntryPersonDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            //Get the info
            int year = dpDate.getYear();
            // Turns the picker's 0-based month back into Joda's 1 to 12 range.
            int month = dpDate.getMonth() + 1;
            int day = dpDate.getDayOfMonth();

            DateTime datetime = new DateTime(year, month, day, 0, 0, 0,
                    DateTimeZone.forID(TimeZone.getDefault().getID()));

            // Same instant in UTC: at UTC-5, local 00:00 becomes 05:00 UTC on the same day.
            datetime = datetime.withZone(DateTimeZone.UTC);
            // Overwrites any date the entry already had.
            OnTrackManager.getInstance().getCurrentBlogEntry().setDate(datetime);
            Dialogs.getInstance().showTypeBookEntryCommentsDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
