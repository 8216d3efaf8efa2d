/*
 * Edits the free text of the blog entry that OnTrackManager holds as current, as the step between
 * choosing the entry date and attaching files. The field is prefilled from the entry's existing
 * text when it is not null. Continue copies any non-empty text into the entry and always moves on,
 * so this step is optional. Back returns to date selection without saving what was typed. The
 * current blog entry must already exist when this dialog is built.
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

public class TypeBookEntryCommentsDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etComments;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_book_entry_comments, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // UI components
        etComments = view.findViewById(R.id.et_comments);
        // The entry's text is shown again when the user returns to this step, so earlier input is
        // not lost while moving back and forth.
        if(OnTrackManager.getInstance().getCurrentBlogEntry().getText() != null){
            etComments.setText(OnTrackManager.getInstance().getCurrentBlogEntry().getText());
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
        // super.onStart() has to run first so the dialog window exists. The dim behind it is set
        // to 0.60, and the flag is added with OR so the window's other flags are kept.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen by the tags given to b_back and b_continue in onCreateDialog.
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            Dialogs.getInstance().showSelectBookEntryDateDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // An empty field is skipped rather than stored. If the entry already held "oil
            // changed" and the user clears the field and continues, the entry still holds "oil
            // changed".
            if(!etComments.getText().toString().equals("")){
                OnTrackManager.getInstance().getCurrentBlogEntry().setText(etComments.getText().toString());
            }
            // This runs whether or not text was entered, so an empty field never blocks the flow.
            Dialogs.getInstance().showBookEntryFilesDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
