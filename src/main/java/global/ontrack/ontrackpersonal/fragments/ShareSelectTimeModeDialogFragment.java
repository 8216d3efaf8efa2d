/*
 * Offers the share duration as two presets or a custom choice, once the start is set. Each option
 * records a time-mode constant in MainActivity. The two presets also compute the end from the
 * stored start and go straight to review, while the third opens the hour picker, which sets the
 * end itself. Change goes back to the date-mode dialog when sharing starts now, or to the
 * start-time picker otherwise, and every tap dismisses this dialog.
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
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;

public class ShareSelectTimeModeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * View tags matched in onClick.
     */
    private static final String FIRST_OPTION = "FIRST_OPTION";
    private static final String SECOND_OPTION = "SECOND_OPTION";
    private static final String THIRD_OPTION = "THIRD_OPTION";
    private static final String CHANGE = "CHANGE";

    /**
     * Time-mode values stored through setShareTimeMode; OTHER marks a duration left to the hour
     * picker.
     */
    public static final int ONE = 0;
    public static final int TWO = 1;
    public static final int OTHER = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_share_select_time_mode, null);
        builder.setView(view);

        TextView tvSummary = view.findViewById(R.id.tv_summary);

        // Read only for the summary; the option handlers read the start again from the activity.
        DateTime shareDate = ((MainActivity) getActivity()).getShareStartDate();

        if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.NOW) {
            tvSummary.setText(getString(R.string.main_activity_share_time_now_summary));
        }
        else if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY){
            tvSummary.setText(getString(R.string.main_activity_share_time_today_summary, Operations.parseDateTimeFormat(shareDate)));
        }
        else {
            tvSummary.setText(getString(R.string.main_activity_share_time_other_summary, Operations.parseShareDateFormat(shareDate), Operations.parseDateTimeFormat(shareDate)));
        }

        Button bFirstOption = view.findViewById(R.id.b_first_option);
        bFirstOption.setTag(FIRST_OPTION);
        bFirstOption.setOnClickListener(this);

        Button bSecondOption = view.findViewById(R.id.b_second_option);
        bSecondOption.setTag(SECOND_OPTION);
        bSecondOption.setOnClickListener(this);

        Button bThirdOption = view.findViewById(R.id.b_third_option);
        bThirdOption.setTag(THIRD_OPTION);
        bThirdOption.setOnClickListener(this);

        Button bChange = view.findViewById(R.id.b_change);
        bChange.setTag(CHANGE);
        bChange.setOnClickListener(this);

        return builder.create();
    }

    /**
     * Dims the screen behind the dialog at 0.6 once its window exists.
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

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        // First preset: end = start + 1 hour, so a 14:00 start ends at 15:00.
        if (tag.equals(FIRST_OPTION)) {
            ((MainActivity) getActivity()).setShareTimeMode(ONE);
            ((MainActivity) getActivity()).setShareEndDate(((MainActivity) getActivity()).getShareStartDate().plusHours(1));
            // Review follows directly because the end is already stored.
            Dialogs.getInstance().showShareReviewDialog(getActivity());
        }
        else if (tag.equals(SECOND_OPTION)) {
            ((MainActivity) getActivity()).setShareTimeMode(TWO);
            ((MainActivity) getActivity()).setShareEndDate(((MainActivity) getActivity()).getShareStartDate().plusHours(3));
            // As with the first preset, but the end is start + 3 hours, so 14:00 ends at 17:00.
            Dialogs.getInstance().showShareReviewDialog(getActivity());
        }
        else if (tag.equals(THIRD_OPTION)) {
            ((MainActivity) getActivity()).setShareTimeMode(OTHER);
            // No end is stored here; the hour picker sets it on Next.
            Dialogs.getInstance().showShareSelectTimeDialog(getActivity());
        }
        else if (tag.equals(CHANGE)) {
            // NOW has no start-time step, so going back skips the start-time picker and returns to
            // the date-mode choice.
            if (((MainActivity) getActivity()).getShareDateMode() == ShareSelectDateModeDialogFragment.NOW) {
                Dialogs.getInstance().showShareSelectDateModeDialog(getActivity());
            }
            else {
                Dialogs.getInstance().showShareSelectStartTimeDialog(getActivity());
            }
        }

        // Reached for every tag, including Change.
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
