/*
 * Edits the mileage of the blog entry that OnTrackManager holds as current, as the step between
 * the title and person steps. The field is prefilled unless the stored mileage is -1, which the
 * code treats as unset. Continue parses any non-empty input with Double.parseDouble before saving
 * it and moves on only when parsing succeeds. Back returns to the title step and discards unsaved
 * input. The current blog entry must already exist, as the title step creates it.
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
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class TypeBookEntryMileageDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etMileage;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_book_entry_mileage, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // UI components
        etMileage = view.findViewById(R.id.et_mileage);
        // -1 is the value this check treats as no mileage. Entering "-1" and continuing therefore
        // stores -1, and the field comes back empty the next time this step opens.
        if(OnTrackManager.getInstance().getCurrentBlogEntry().getMileage() != -1){
            etMileage.setText(String.valueOf(OnTrackManager.getInstance().getCurrentBlogEntry().getMileage()));
        }

        Button b_back = view.findViewById(R.id.b_back);
        b_back.setTag(BACK);
        b_back.setOnClickListener(this);

        Button b_continue = view.findViewById(R.id.b_continue);
        b_continue.setTag(CONTINUE);
        b_continue.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The window is only available once super.onStart() has run. The dim amount of 0.60
        // darkens what lies behind the dialog, and the flag is ORed in so existing flags are
        // preserved.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // Each button was tagged in onCreateDialog, and that tag selects the branch below.
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            Dialogs.getInstance().showTypeBookEntryTitleDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // Double.parseDouble ignores surrounding spaces and accepts exponent forms, so " 12 "
            // stores 12 and "1e3" stores 1000.
            if(!etMileage.getText().toString().equals("")){
                // Text that is not a number, such as a lone "." or "-", keeps the user on this
                // step. An empty field leaves the stored mileage unchanged.
                try {
                    OnTrackManager.getInstance().getCurrentBlogEntry().setMileage(Double.parseDouble(etMileage.getText().toString()));
                } catch (NumberFormatException e) {
                    etMileage.setError(getString(R.string.type_alarm_mileage_condition_dialog_fragment_empty_field));
                    return;
                }
            }
            // This is reached with an empty field or after a successful parse; the failed-parse
            // path has already returned.
            Dialogs.getInstance().showTypeBookEntryPersonDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
