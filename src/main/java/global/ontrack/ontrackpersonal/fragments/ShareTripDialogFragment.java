/*
 * Builds a shared-trip request from a start and end time, set either by presets counted from now
 * or through a separate date-time picker dialog. Presets go through the public setters
 * setSharedFromDate and setSharedToDate, which keep the from and to fields and their labels in
 * step. Share sends both times in UTC through CreateTripTask, with the user's id and the current
 * vehicle's plate, and does nothing until both are set. No branch here dismisses the dialog.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CreateTripTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ShareTripDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Tags matched in onClick; FROM and TO sit on the two time labels, which act as buttons.
     */
    private static final String FIRST_OPTION = "FIRST_OPTION";
    private static final String SECOND_OPTION = "SECOND_OPTION";
    private static final String THIRD_OPTION = "THIRD_OPTION";
    private static final String FROM = "FROM";
    private static final String TO = "TO";
    private static final String SHARE = "SHARE";

    /**
     * Show the chosen times and are written only through the setters.
     */
    private TextView tvFrom;
    private TextView tvTo;

    /**
     * Both stay null until a preset is tapped or a picker sets them; Share needs both.
     */
    private DateTime from;
    private DateTime to;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_share_trip, null);
        builder.setView(view);

        Button bFirstOption = view.findViewById(R.id.b_first_option);
        bFirstOption.setTag(FIRST_OPTION);
        bFirstOption.setOnClickListener(this);

        Button bSecondOption = view.findViewById(R.id.b_second_option);
        bSecondOption.setTag(SECOND_OPTION);
        bSecondOption.setOnClickListener(this);

        Button bThirdOption = view.findViewById(R.id.b_third_option);
        bThirdOption.setTag(THIRD_OPTION);
        bThirdOption.setOnClickListener(this);

        tvFrom = view.findViewById(R.id.tv_from);
        tvFrom.setTag(FROM);
        tvFrom.setOnClickListener(this);

        tvTo = view.findViewById(R.id.tv_to);
        tvTo.setTag(TO);
        tvTo.setOnClickListener(this);

        Button bShare = view.findViewById(R.id.b_share);
        bShare.setTag(SHARE);
        bShare.setOnClickListener(this);

        return builder.create();
    }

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
     * Needs tvFrom bound, so it works only after onCreateDialog has run; it stores the value and
     * refreshes its label together.
     */
    public void setSharedFromDate(DateTime from) {
        this.from = from;
        tvFrom.setText(Operations.parseDateTimeFormatUserFriendly(from));
    }

    /**
     * Same as the start setter, for the end time and its label.
     */
    public void setSharedToDate(DateTime to) {
        this.to = to;
        tvTo.setText(Operations.parseDateTimeFormatUserFriendly(to));
    }

    /**
     * Unknown tags, and Share with a time missing, do nothing. The UTC conversion keeps the
     * instant, so at UTC-5 a 10:00 local start is sent as 15:00.
     */
    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        if (tag.equals(FIRST_OPTION)) {
            // First preset, 20 minutes: a 10:00 start ends at 10:20. Both ends come from one now()
            // call, so the span is exact.
            DateTime from = DateTime.now();
            DateTime to = from.plusMinutes(20);

            setSharedFromDate(from);
            setSharedToDate(to);
        }
        else if (tag.equals(SECOND_OPTION)) {
            // Second preset, one hour from now.
            DateTime from = DateTime.now();
            DateTime to = from.plusHours(1);

            setSharedFromDate(from);
            setSharedToDate(to);
        }
        else if (tag.equals(THIRD_OPTION)) {
            // Third preset, three hours from now.
            DateTime from = DateTime.now();
            DateTime to = from.plusHours(3);

            setSharedFromDate(from);
            setSharedToDate(to);
        }
        else if (tag.equals(FROM)) {
            // SHARE_FROM and SHARE_TO tell the picker which field to set, from or to.
            Dialogs.getInstance().showSelectDateTimeDialog(getActivity(), SelectDateTimeDialogFragment.SHARE_FROM);
        }
        else if (tag.equals(TO)) {
            // The picker gets SHARE_TO, so it sets the end.
            Dialogs.getInstance().showSelectDateTimeDialog(getActivity(), SelectDateTimeDialogFragment.SHARE_TO);
        }
        else if (tag.equals(SHARE) && from != null && to != null) {
            // Times are sent in UTC. Nothing is shared until both times are set. This dialog stays
            // open here; the task gets this fragment.
            new CreateTripTask(getActivity(), this).execute(new String[] { "ws/api/web/v1/shared-trip",
                "fk_person", OnTrackManager.getInstance().getUser().getId(),
                "plate", DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(),
                "start_time", Operations.parseDateFormat(from.withZone(DateTimeZone.UTC)),
                "end_time", Operations.parseDateFormat(to.withZone(DateTimeZone.UTC))});
        }
    }
}
