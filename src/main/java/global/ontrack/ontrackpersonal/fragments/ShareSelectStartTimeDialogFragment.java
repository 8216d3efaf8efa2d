/*
 * Lets the user pick a share start time of day in 15-minute steps on a seek bar, as one dialog in
 * a chain that keeps its state in MainActivity. onCreateDialog reads the date mode and share date
 * from the activity and fixes a base time in date. The base is midnight for a chosen day, or now
 * rounded up to a quarter hour for TODAY. It then sizes the bar so its last step is the final
 * quarter hour before the day changes. Moving the bar shows base plus steps, and Next writes the
 * resulting start back to the activity before opening the time-mode dialog.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;

public class ShareSelectStartTimeDialogFragment extends DialogFragment
    implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    /**
     * View tags for the two buttons; onClick tells them apart by comparing each view's tag to
     * these.
     */
    private static final String CHANGE = "CHANGE";
    private static final String NEXT = "NEXT";

    private TextView tvTime;
    private SeekBar sbHours;
    /**
     * Base time for step 0 of the bar, so step i means this plus i * 15 minutes; outside TODAY
     * mode only its time of day is used on Next.
     */
    private DateTime date;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_share_select_start_time, null);
        builder.setView(view);

        TextView tvSummary = view.findViewById(R.id.tv_summary);

        DateTime shareDate = ((MainActivity) getActivity()).getShareStartDate();

        // Any mode other than TODAY counts as a chosen day, whose formatted date goes into the
        // summary.
        if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY) {
            tvSummary.setText(getString(R.string.main_activity_share_start_time_today_summary));
        }
        else {
            tvSummary.setText(getString(R.string.main_activity_share_start_time_other_summary, Operations.parseShareDateFormat(shareDate)));
        }

        tvTime = view.findViewById(R.id.tv_time);

        sbHours = view.findViewById(R.id.sb_hours);
        sbHours.setOnSeekBarChangeListener(this);
        sbHours.setProgress(0);

        // Midnight on a fixed day, so outside TODAY mode the bar spans a whole day, 00:00 to
        // 23:45.
        date = new DateTime(2017, 1, 1, 0, 0, 0);

        if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY) {
            date = DateTime.now();

            // Round up to the next quarter of an hour
            if (date.getMinuteOfHour() <= 15) {
                // Minute 0 also moves a full quarter, so 10:00 becomes 10:15, while 10:15 stays as
                // it is; seconds are not cleared, so 10:07:30 becomes 10:15:30.
                date = date.plusMinutes(15 - date.getMinuteOfHour());
            }
            else if (date.getMinuteOfHour() <= 30) {
                date = date.plusMinutes(30 - date.getMinuteOfHour());
            }
            else if (date.getMinuteOfHour() <= 45) {
                date = date.plusMinutes(45 - date.getMinuteOfHour());
            }
            else {
                // From minute 46 up this reaches the next hour, and at 23:50 the base becomes
                // 00:00 of the next day.
                date = date.plusMinutes(60 - date.getMinuteOfHour());
            }
        }

        // Count the 15-minute steps left before the day changes
        int max = 1;

        // Stops at the first step on a new day: for a 22:15 base, steps 1 to 6 reach 22:30 to
        // 23:45 and step 7 reaches 00:00, so max ends at 7; for the midnight base it ends at 96.
        while (date.getDayOfMonth() == date.plusMinutes(max * 15).getDayOfMonth()) {
            max++;
        }

        // The last step is max - 1, so progress 6 on a 22:15 base and progress 95 on the midnight
        // base both show 23:45.
        sbHours.setMax(max - 1);

        // The label starts at the base, matching progress 0.
        tvTime.setText(Operations.parseDateTimeFormat(date));

        Button bChange = view.findViewById(R.id.b_change);
        bChange.setTag(CHANGE);
        bChange.setOnClickListener(this);

        Button bNext = view.findViewById(R.id.b_next);
        bNext.setTag(NEXT);
        bNext.setOnClickListener(this);

        return builder.create();
    }

    /**
     * Runs after super.onStart so the dialog window exists, then dims what lies behind it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f; // Dim level. 0.0 - no dim, 1.0 - completely opaque like the dialog
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
    }

    /**
     * Only the label follows the bar; the start is stored on Next.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        tvTime.setText(Operations.parseDateTimeFormat(date.plusMinutes(i * 15)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        // Goes back to the dialog that led here: the date-mode choice for TODAY, or the day picker
        // otherwise.
        if (tag.equals(CHANGE)) {
            if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY) {
                Dialogs.getInstance().showShareSelectDateModeDialog(getActivity());
            }
            else {
                Dialogs.getInstance().showShareSelectDateDialog(getActivity());
            }
        }
        else if (tag.equals(NEXT)) {
            // Keeps the stored day and takes only the time of day from the base, then adds the
            // chosen steps. Today's base may have been rounded up past midnight, so in that mode
            // the base's own day is kept.
            DateTime sharedStartDate = ((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY ? date : ((MainActivity) getActivity()).getShareStartDate();

            // For example, base 00:00 and progress 38 give 09:30 on the stored day once 38 * 15 =
            // 570 minutes are added.
            sharedStartDate = new DateTime(sharedStartDate.getYear(),
                    sharedStartDate.getMonthOfYear(),
                    sharedStartDate.getDayOfMonth(),
                    date.getHourOfDay(),
                    date.getMinuteOfHour(),
                    date.getSecondOfMinute());

            ((MainActivity) getActivity()).setShareStartDate(sharedStartDate.plusMinutes(sbHours.getProgress() * 15));

            Dialogs.getInstance().showShareSelectTimeModeDialog(getActivity());
        }

        // Runs for both buttons, so this dialog closes whichever one was pressed.
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
