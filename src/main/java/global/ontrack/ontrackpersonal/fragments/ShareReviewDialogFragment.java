/*
 * Shows a summary of the share period chosen in the earlier share dialogs, then either goes back
 * to change it or sends it to the server. The start date, end date and date mode are read from
 * MainActivity, which holds the values those dialogs set. Each read casts the host to
 * MainActivity, so this dialog needs that activity as its host. Share starts a CreateTripTask with
 * the user id, the current vehicle's plate and both dates in UTC.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CreateTripTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ShareReviewDialogFragment extends DialogFragment implements OnClickListener {
    private static final String CHANGE = "CHANGE";
    private static final String SHARE = "SHARE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_fragment_share_review, null);
        builder.setView(v);
        TextView tvSummary = v.findViewById(R.id.tv_summary);
        DateTime start = ((MainActivity) getActivity()).getShareStartDate();
        DateTime end = ((MainActivity) getActivity()).getShareEndDate();
        // Whole hours between start and end. The integer division drops any remainder, so 90
        // minutes gives 1 and 59 minutes gives 0.
        int hours = (int) ((end.getMillis() - start.getMillis()) / (60 * 60 * 1000));
        // The plural form follows hours and the message follows the date mode: NOW shows only the
        // hours, TODAY adds the start time, and any other mode adds the start date as well as the
        // time.
        if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.NOW)
            tvSummary.setText(getResources().getQuantityString(R.plurals.main_activity_share_review_now_message, hours, hours));
        else if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY)
            tvSummary.setText(getResources().getQuantityString(R.plurals.main_activity_share_review_today_message, hours, Operations.parseDateTimeFormat(start), hours));
        else
            tvSummary.setText(getResources().getQuantityString(R.plurals.main_activity_share_review_other_message, hours, Operations.parseShareDateFormat(start), Operations.parseDateTimeFormat(start), hours));
        Button bChange = v.findViewById(R.id.b_change);
        bChange.setTag(CHANGE);
        bChange.setOnClickListener(this);
        Button bShare = v.findViewById(R.id.b_share);
        bShare.setTag(SHARE);
        bShare.setOnClickListener(this);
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
        // The tag set in onCreateDialog picks the action. Share does not dismiss this dialog here;
        // the task receives this fragment. The arguments after the path alternate name and value,
        // and both dates are shifted to UTC before formatting, so the sent times do not depend on
        // the device's zone.
        String tag = v.getTag().toString();
        if (tag.equals(CHANGE)) {
            // Change returns to the exact-time dialog when the time mode is OTHER, otherwise to
            // the time-mode choice; this dialog closes in both cases.
            if (((MainActivity) getActivity()).getShareTimeMode() == ShareSelectTimeModeDialogFragment.OTHER)
                Dialogs.getInstance().showShareSelectTimeDialog(getActivity());
            else
                Dialogs.getInstance().showShareSelectTimeModeDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        } else if (tag.equals(SHARE))
            new CreateTripTask(getActivity(), this).execute("ws/api/web/v1/shared-trip", "fk_person", OnTrackManager.getInstance().getUser().getId(),
                    "plate", DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(),
                    "start_time", Operations.parseDateFormat(((MainActivity) getActivity()).getShareStartDate().withZone(DateTimeZone.UTC)),
                    "end_time", Operations.parseDateFormat(((MainActivity) getActivity()).getShareEndDate().withZone(DateTimeZone.UTC)));
    }
}
