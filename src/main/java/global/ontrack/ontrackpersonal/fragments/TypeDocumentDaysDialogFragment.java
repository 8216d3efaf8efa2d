/*
 * Edits the day count of the document that OnTrackManager holds as current, as the step between
 * choosing the expiration date and attaching files. The field is prefilled unless the stored count
 * is -1, which the code treats as unset. Continue requires non-empty text that Integer.parseInt
 * accepts and shows the same error for empty and unparsable input. Back returns to the
 * expiration-date step without saving. The current document must already exist when this dialog is
 * created.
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

public class TypeDocumentDaysDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etDays;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_document_days, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // UI components
        etDays = view.findViewById(R.id.et_days);
        // Typing "-1" parses and is stored, but this check then treats it as unset, so the field
        // reopens blank.
        if(OnTrackManager.getInstance().getCurrentDocument().getDays() != -1){
            etDays.setText(String.valueOf(OnTrackManager.getInstance().getCurrentDocument().getDays()));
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
        // super.onStart() runs first so the dialog has a window. The dim behind it is set to 0.60,
        // and the flag is combined with OR so other flags remain.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // The two tags set in onCreateDialog select between going back and continuing.
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectDocumentExpirationDateDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // Integer.parseInt accepts signed whole numbers such as "+3" or "-3". It rejects "5.5"
            // and text with spaces, such as " 5", and both of those show the error.
            if(!etDays.getText().toString().equals("")){
                // Non-numeric text or a value beyond int range, for example "3000000000", keeps
                // the user on this step.
                try {
                    OnTrackManager.getInstance().getCurrentDocument().setDays(Integer.parseInt(etDays.getText().toString()));
                } catch (NumberFormatException e) {
                    etDays.setError(getString(R.string.type_document_days_dialog_fragment_empty_field));
                    return;
                }
                // This is only reached after a successful parse, so the files step never sees an
                // unchanged count left over from invalid input.
                Dialogs.getInstance().showDocumentFilesDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else etDays.setError(getString(R.string.type_document_days_dialog_fragment_empty_field));
        }
    }
}
