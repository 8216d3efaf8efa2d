/*
 * A date picker, with a time picker for the share cases, that hands the chosen moment to whichever
 * activity opened it. The caller picks a source code through newInstance. That code travels in the
 * fragment arguments, is read back in onAttach, and decides both which pickers are shown and which
 * activity method receives the result. On tap the accept label turns red, and after a short delay
 * the values are read and built into a DateTime in the device zone. The result is then passed on
 * and the dialog is cancelled.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.HistoricActivity;
import global.ontrack.ontrackpersonal.activities.IncidentsActivity;
import global.ontrack.ontrackpersonal.activities.MainActivity;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SelectDateTimeDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Source codes for newInstance. In onClick each one is tied to a specific host activity, so
     * the dialog must be shown from that activity.
     */
    public static final int FROM = 0;
    public static final int INCIDENTS = 1;
    public static final int SHARE_FROM = 2;
    public static final int SHARE_TO = 3;

    // Tags
    private static final String IS_FROM = "IS_FROM";
    private  DatePicker dpDate;
    private TimePicker tpTime;
    private TextView tvAccept;
    /**
     * Copied from the arguments in onAttach, which runs before onCreateDialog, so the layout
     * choices there see the right value.
     */
    private int source;

    /**
     * Keeping the source in the arguments lets it be read again when the system recreates the
     * fragment.
     */
    public static SelectDateTimeDialogFragment newInstance(int source){
        SelectDateTimeDialogFragment selectDateTimeDialogFragment = new SelectDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(IS_FROM, source);
        selectDateTimeDialogFragment.setArguments(args);
        return selectDateTimeDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Instances must come from newInstance; a fragment created without arguments would fail
        // here.
        source = getArguments().getInt(IS_FROM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_fragment_select_date_time, null);
        builder.setView(view);

        dpDate = view.findViewById(R.id.dp_date);
        tpTime = view.findViewById(R.id.tp_time);
        // The time picker starts hidden and is shown only for SHARE_FROM and SHARE_TO.
        tpTime.setVisibility(View.GONE);

        if(source == INCIDENTS) {
            // Incident dates cannot be later than the present moment.
            dpDate.setMaxDate(System.currentTimeMillis());
        }
        else if(source == SHARE_FROM) {
            tpTime.setVisibility(View.VISIBLE);
        }
        else if(source == SHARE_TO) {
            tpTime.setVisibility(View.VISIBLE);
        }

        tvAccept = view.findViewById(R.id.tv_accept);
        // The accept label, not a Button, is what triggers the result.
        tvAccept.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // Gives visible feedback on the tap before the 250 ms delay below delivers the result.
        tvAccept.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_ontrack));

        // The Handler is created on the UI thread during the click, so run() executes on that same
        // thread after 250 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second tap, or the screen being made again, leaves this task with no dialog.
                if (!isAdded()) return;

                //Get the info
                int year = dpDate.getYear();
                // Converts the picker's 0-based month to Joda's 1 to 12 range.
                int month = dpDate.getMonth() + 1;
                int day = dpDate.getDayOfMonth();
                int hour = tpTime.getHour();
                int minutes = tpTime.getMinute();

                DateTime datetime = new DateTime(year, month, day, hour, minutes, 0,
                        DateTimeZone.forID(TimeZone.getDefault().getID()));
                datetime.withZone(DateTimeZone.UTC);

                // Each source assumes its matching host activity; the cast throws
                // ClassCastException if a different activity showed the dialog.
                if (source == FROM) {
                    ((HistoricActivity)getActivity()).setFromDate(datetime, datetime);
                } else if (source == INCIDENTS) {
                    ((IncidentsActivity) getActivity()).setDate(datetime);
                } else if (source == SHARE_FROM) {
                    ((MainActivity) getActivity()).setSharedFromDate(datetime);
                } else if (source == SHARE_TO) {
                    ((MainActivity) getActivity()).setSharedToDate(datetime);
                }

                // cancel() rather than dismiss(), so any cancel handling on the dialog runs as
                // well as closing it.
                getDialog().cancel();
            }
        }, 250L);
    }

}
