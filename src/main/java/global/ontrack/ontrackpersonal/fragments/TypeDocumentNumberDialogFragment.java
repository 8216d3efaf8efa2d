/*
 * Edits the number of the document that OnTrackManager holds as current, as the step between
 * choosing the document type and choosing its expiration date. The field is prefilled from any
 * number already stored, and continue requires a non-empty value before moving on. Back returns to
 * type selection without saving. The current document must already exist, since it is read without
 * a null check.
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

public class TypeDocumentNumberDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etNumber;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_document_number, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // UI components
        etNumber = view.findViewById(R.id.et_number);
        // Showing the stored number lets the user move back from the expiration-date step without
        // retyping it.
        if(OnTrackManager.getInstance().getCurrentDocument().getNumber() != null){
            etNumber.setText(OnTrackManager.getInstance().getCurrentDocument().getNumber());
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
        // After super.onStart() the dialog's window exists, so its attributes can be changed. The
        // dim amount is 0.60, and the dim flag is ORed in to keep existing flags.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // Each button was tagged in onCreateDialog, and the branch is picked by comparing that
        // tag.
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectDocumentTypeDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // The number is kept as text, so a value such as "007" keeps its leading zeros. Only
            // an exactly empty field is refused.
            if(!etNumber.getText().toString().equals("")){
                OnTrackManager.getInstance().getCurrentDocument().setNumber(etNumber.getText().toString());
                Dialogs.getInstance().showSelectDocumentExpirationDateDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else etNumber.setError(getString(R.string.type_document_number_dialog_fragment_empty_field));
        }
    }
}
