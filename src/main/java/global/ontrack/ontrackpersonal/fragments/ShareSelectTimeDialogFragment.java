/*
 * Lets the user choose how many hours a share lasts, counted from the start already stored in
 * MainActivity, with a seek bar whose progress i means i + 1 hours. The summary repeats the day
 * and start time in one of three forms, chosen by date mode. The label follows the bar. Next
 * stores the end time and opens the review dialog, and either button dismisses this dialog after
 * opening the next one.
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

public class ShareSelectTimeDialogFragment extends DialogFragment
    implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    private static final String CHANGE = "CHANGE";
    private static final String NEXT = "NEXT";

    private TextView tvTime;
    private SeekBar sbHours;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_share_select_time, null);
        builder.setView(view);

        TextView tvSummary = view.findViewById(R.id.tv_summary);

        DateTime shareDate = ((MainActivity) getActivity()).getShareStartDate();

        // NOW shows no time, TODAY shows the start time, and any other mode shows both the date
        // and the start time.
        if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.NOW) {
            tvSummary.setText(getString(R.string.main_activity_share_time_now_summary));
        }
        else if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY){
            tvSummary.setText(getString(R.string.main_activity_share_time_today_summary, Operations.parseDateTimeFormat(shareDate)));
        }
        else {
            tvSummary.setText(getString(R.string.main_activity_share_time_other_summary, Operations.parseShareDateFormat(shareDate), Operations.parseDateTimeFormat(shareDate)));
        }

        tvTime = view.findViewById(R.id.tv_time);
        // Matches progress 0, which stands for one hour; the first 1 picks the plural form and the
        // second fills the format.
        tvTime.setText(getResources().getQuantityString(R.plurals.main_activity_share_time_hours, 1, 1));

        sbHours = view.findViewById(R.id.sb_hours);
        sbHours.setOnSeekBarChangeListener(this);
        sbHours.setProgress(0);

        Button bChange = view.findViewById(R.id.b_change);
        bChange.setTag(CHANGE);
        bChange.setOnClickListener(this);

        Button bNext = view.findViewById(R.id.b_next);
        bNext.setTag(NEXT);
        bNext.setOnClickListener(this);

        return builder.create();
    }

    /**
     * Same 0.6 dim behind the window as the other share dialogs.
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
     * Progress 0 shows 1 hour and progress 4 shows 5 hours; the count serves as both plural
     * selector and format argument.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        tvTime.setText(getResources().getQuantityString(R.plurals.main_activity_share_time_hours, i + 1, i + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    /**
     * CHANGE returns to the duration presets; NEXT stores end = start + (progress + 1) hours, so a
     * 09:30 start with progress 2 ends at 12:30, then opens the review. The dialog is dismissed
     * for either tag.
     */
    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        if (tag.equals(CHANGE)) {
            Dialogs.getInstance().showShareSelectTimeModeDialog(getActivity());
        }
        else if (tag.equals(NEXT)) {
            ((MainActivity) getActivity()).setShareEndDate(((MainActivity) getActivity()).getShareStartDate().plusHours(sbHours.getProgress() + 1));
            Dialogs.getInstance().showShareReviewDialog(getActivity());
        }

        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
