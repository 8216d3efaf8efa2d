/*
 * First step of the blog-entry flow. It makes sure OnTrackManager holds a current blog entry,
 * creating an empty one if needed, then edits that entry's title. A non-empty title is required
 * before the flow moves to the mileage step. Back clears the current entry entirely and returns to
 * the create-maintenance dialog. Later steps read the current entry without null checks and rely
 * on the entry created here.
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
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class TypeBookEntryTitleDialogFragment extends DialogFragment implements View.OnClickListener{

    private EditText etTitle;

    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_type_book_entry_title, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // An existing entry is reused, so returning here from the mileage step keeps every value
        // already collected. A new BlogEntry is created only when none is current.
        if(OnTrackManager.getInstance().getCurrentBlogEntry() == null){
            OnTrackManager.getInstance().setCurrentBlogEntry(new BlogEntry());
        }
        // UI components
        etTitle = view.findViewById(R.id.et_title);
        if(OnTrackManager.getInstance().getCurrentBlogEntry().getTitle() != null){
            etTitle.setText(OnTrackManager.getInstance().getCurrentBlogEntry().getTitle());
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
        // The dialog's window exists only after super.onStart(). Its background dim is set to
        // 0.60, and the dim flag is ORed in so other flags stay set.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        // The tag set on each button in onCreateDialog decides which branch runs.
        String tag = v.getTag().toString();
        if(tag.equals(BACK)){
            // Clearing the current entry drops the title and any later values. The next visit
            // therefore starts from a new BlogEntry.
            OnTrackManager.getInstance().setCurrentBlogEntry(null);
            Dialogs.getInstance().showCreateMaintenanceDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if(tag.equals(CONTINUE)){
            // Only an exactly empty string is rejected; a title made of spaces passes and is
            // stored unchanged.
            if(!etTitle.getText().toString().equals("")){
                OnTrackManager.getInstance().getCurrentBlogEntry().setTitle(etTitle.getText().toString());
                Dialogs.getInstance().showTypeBookEntryMileageDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            else etTitle.setError(getString(R.string.type_book_entry_title_dialog_fragment_empty_field));
        }
    }
}
