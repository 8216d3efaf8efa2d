/*
 * Lets the user pick a future share day with a seek bar and stores it on MainActivity as the share
 * start date before moving on to the start-time dialog. The reference time now is taken once when
 * the dialog is built. Both the label and the stored date are now plus progress plus one days, so
 * position 0 always means tomorrow. Change returns to the date-mode choice instead.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;

public class ShareSelectDateDialogFragment extends DialogFragment implements OnClickListener, OnSeekBarChangeListener {
    private static final String CHANGE = "CHANGE";
    private static final String NEXT = "NEXT";
    /**
     * Fixed at dialog creation so the label and the stored date share one base, even if the dialog
     * stays open past midnight.
     */
    private DateTime now;
    private TextView tvDate;
    private SeekBar sbDates;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_fragment_share_select_date, null);
        builder.setView(v);
        now = DateTime.now();
        tvDate = v.findViewById(R.id.tv_date);
        // Starts on tomorrow, matching progress 0 set below.
        tvDate.setText(Operations.parseDateDateFormat(now.plusDays(1)));
        sbDates = v.findViewById(R.id.sb_dates);
        sbDates.setOnSeekBarChangeListener(this);
        sbDates.setProgress(0);
        Button bChange = v.findViewById(R.id.b_change);
        bChange.setTag(CHANGE);
        bChange.setOnClickListener(this);
        Button bNext = v.findViewById(R.id.b_next);
        bNext.setTag(NEXT);
        bNext.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.6f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        // Next stores now plus progress plus one days, keeping the current time of day; for
        // example, progress 2 on a Monday gives Thursday.
        String tag = v.getTag().toString();
        if (tag.equals(CHANGE))
            Dialogs.getInstance().showShareSelectDateModeDialog(getActivity());
        else if (tag.equals(NEXT)) {
            ((MainActivity) getActivity()).setShareStartDate(now.plusDays(sbDates.getProgress() + 1));
            Dialogs.getInstance().showShareSelectStartTimeDialog(getActivity());
        }
        // Runs after either branch, so both Change and Next close this dialog once the next one is
        // shown.
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Uses the same offset as Next, so the label always shows the date that would be stored.
        tvDate.setText(Operations.parseDateDateFormat(now.plusDays(i + 1)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
