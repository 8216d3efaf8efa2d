/*
 * Offers three ways to choose the share start date and opens the matching next share dialog for
 * each. The chosen mode is stored on MainActivity as NOW, TODAY or OTHER.
 * ShareReviewDialogFragment compares against these values to pick its summary text. NOW and TODAY
 * set the start date to the current moment here, while OTHER leaves it for the date dialog to set.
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

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.joda.time.DateTime;

public class ShareSelectDateModeDialogFragment extends DialogFragment implements OnClickListener {
    /**
     * Date-mode values stored on MainActivity; they also select the review wording in
     * ShareReviewDialogFragment.
     */
    public static final int NOW = 0;
    public static final int TODAY = 1;
    public static final int OTHER = 2;
    /**
     * Button tags matched in onClick to tell the three options apart.
     */
    private static final String FIRST_OPTION = "FIRST_OPTION";
    private static final String SECOND_OPTION = "SECOND_OPTION";
    private static final String THIRD_OPTION = "THIRD_OPTION";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_fragment_share_select_date_mode, null);
        builder.setView(v);
        Button bFirstOption = v.findViewById(R.id.b_first_option);
        bFirstOption.setTag(FIRST_OPTION);
        bFirstOption.setOnClickListener(this);
        Button bSecondOption = v.findViewById(R.id.b_second_option);
        bSecondOption.setTag(SECOND_OPTION);
        bSecondOption.setOnClickListener(this);
        Button bThirdOption = v.findViewById(R.id.b_third_option);
        bThirdOption.setTag(THIRD_OPTION);
        bThirdOption.setOnClickListener(this);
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
        String tag = v.getTag().toString();
        if (tag.equals(FIRST_OPTION)) {
            ((MainActivity) getActivity()).setShareDateMode(NOW);
            ((MainActivity) getActivity()).setShareStartDate(DateTime.now());
            // NOW goes on to the time-mode choice, with the start date already set to the current
            // moment.
            Dialogs.getInstance().showShareSelectTimeModeDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        } else if (tag.equals(SECOND_OPTION)) {
            ((MainActivity) getActivity()).setShareDateMode(TODAY);
            ((MainActivity) getActivity()).setShareStartDate(DateTime.now());
            // TODAY skips the time-mode choice and asks for a start time directly.
            Dialogs.getInstance().showShareSelectStartTimeDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        } else if (tag.equals(THIRD_OPTION)) {
            ((MainActivity) getActivity()).setShareDateMode(OTHER);
            // OTHER sets no start date here; ShareSelectDateDialogFragment stores one when its
            // Next button is pressed.
            Dialogs.getInstance().showShareSelectDateDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
