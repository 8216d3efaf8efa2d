/*
 * Shows the blog entry currently held by OnTrackManager in a dialog. It fills in the title,
 * mileage, person, formatted date and read-only comments, and lists the images of any attached
 * files. Tapping an image covers the dialog with a black overlay that shows it full size and dims
 * the screen fully. Tapping the enlarged image removes the overlay and restores the normal dim.
 * All three buttons share one click handler that branches on tag strings: Close clears the
 * manager's current entry before dismissing, and Delete sends that entry's id to
 * DeleteBookEntryTask.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.entities.DocumentFile;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.DeleteBookEntryTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

/**
 *  Fragment para exibir uma entrada do livro de bordo do veículo em questão
 *  e disponibilizar as opções de fechar este dialog, editar ou excluir a entrada
 */
public class BookEntryEditDialogFragment extends DialogFragment implements View.OnClickListener {

    /*
     ***********************************************************************************************
     * PRIVATE CONSTANTS
     ***********************************************************************************************
     */
    private static final String CLOSE = "CLOSE";
    /**
     * Button tags: onClick compares them with equals, so the values only need to be distinct from
     * one another.
     */
    private static final String EDIT = "EDIT";
    private static final String DELETE = "DELETE";

    /*
     ***********************************************************************************************
     * PRIVATE ATTRIBUTES
     ***********************************************************************************************
     */
    private LinearLayout llFiles;

    /*
     ***********************************************************************************************
     * PUBLIC METHODS
     ***********************************************************************************************
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Specify the Dialog Fragment's layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_book_entry_edit, null);
        // The view is passed to the builder before it is filled in; the fields below change it in
        // place, so the order does not matter.
        builder.setView(view);
        // Obtain and display the information of interest about the book entry to review
        BlogEntry blogEntry = OnTrackManager.getInstance().getCurrentBlogEntry();
        ((TextView) view.findViewById(R.id.tv_book_entry_title)).setText(blogEntry.getTitle());
        ((TextView) view.findViewById(R.id.tv_book_entry_mileage)).setText(blogEntry.getMileage() > 0 ?
                String.valueOf(blogEntry.getMileage()) : getString(R.string.book_entry_review_dialog_fragment_no_info));
        ((TextView) view.findViewById(R.id.tv_book_entry_person)).setText(!TextUtils.isEmpty(blogEntry.getPerson()) ?
                blogEntry.getPerson() : getString(R.string.book_entry_review_dialog_fragment_no_info));
        ((TextView) view.findViewById(R.id.tv_book_entry_date)).setText(Operations.parseDateDateFormatUserFriendly(blogEntry.getDate()));
        // Empty or null text falls back to the "no info" string, as mileage does when it is 0 or
        // negative (0 shows "no info", 1500 shows "1500").
        EditText etComments = view.findViewById(R.id.et_book_entry_comments);
        etComments.setText(!TextUtils.isEmpty(blogEntry.getText()) ? blogEntry.getText()
                : getString(R.string.book_entry_review_dialog_fragment_no_info));
        // With no key listener the EditText takes no typed input, so the comments can be read but
        // not changed here.
        etComments.setKeyListener(null);
        // Check if the book entry has files and if it has, display them
        TextView tvNoFiles = view.findViewById(R.id.tv_no_files);
        // Kept as a field but only filled here; each file adds one inflated file_view row to it.
        llFiles = view.findViewById(R.id.ll_files);
        // getDocumentFiles() must return a non-null list; when it is empty, tvNoFiles stays
        // visible and no rows are added.
        if (!blogEntry.getDocumentFiles().isEmpty()) {
            tvNoFiles.setVisibility(View.GONE);
            // Add the files to the LinearLayout for it to be displayed within the ScrollView
            for (final DocumentFile file : blogEntry.getDocumentFiles()) {
                // Inflating with a null parent means the layout_ attributes on file_view's root
                // are not applied, and the row takes llFiles' default params.
                View fileView = LayoutInflater.from(getActivity()).inflate(R.layout.file_view, null);
                final ImageView imageView = fileView.findViewById(R.id.iv_image);
                // File data must be either a Bitmap, drawn directly, or a String URL, which the
                // Universal Image Loader singleton loads into the view.
                if (file.getData() instanceof Bitmap)
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), (Bitmap) file.getData()));
                else // file.getData() is a URL
                    ImageLoader.getInstance().displayImage((String) file.getData(), imageView);
                llFiles.addView(fileView);
                // Enable ImageView to allow user to view enlarged image (full screen)
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get and enlarge image
                        final ImageView enlargedImageView = new ImageView(getActivity());
                        // Reuses whatever drawable the thumbnail holds at tap time, so a URL image
                        // still loading shows the same state enlarged.
                        enlargedImageView.setImageDrawable(imageView.getDrawable());
                        // Set dim behind effects
                        Window window = getDialog().getWindow();
                        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                        // A dim of 1 blacks out everything behind the dialog; onStart's value is
                        // 0.6.
                        windowLayoutParams.dimAmount = 1f;
                        windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(windowLayoutParams);
                        // Hide everything else from the screen
                        final RelativeLayout overlayRelativeLayout = new RelativeLayout(getActivity());
                        overlayRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        // The overlay is added over the existing dialog content rather than
                        // replacing it, so removing it later brings the entry view back unchanged.
                        overlayRelativeLayout.addView(enlargedImageView, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        getDialog().addContentView(overlayRelativeLayout, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Allow user to exit full screen view
                        enlargedImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup) overlayRelativeLayout.getParent()).removeView(overlayRelativeLayout);
                                // Roll back dim behind effects
                                Window w = getDialog().getWindow();
                                WindowManager.LayoutParams wLayoutParams = w.getAttributes();
                                // Restores the same 0.6 dim that onStart sets, undoing the full
                                // dim set when the image was enlarged.
                                wLayoutParams.dimAmount = 0.6f;
                                wLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                w.setAttributes(wLayoutParams);
                            }
                        });
                    }
                });
            }
        }
        // Inflate and set the dialog buttons for user's options
        Button b = view.findViewById(R.id.b_close);
        // Each button's tag tells the shared onClick which action was pressed.
        b.setTag(CLOSE);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.b_edit);
        b.setTag(EDIT);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.b_delete);
        b.setTag(DELETE);
        b.setOnClickListener(this);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Runs each time the fragment starts, after onCreateDialog has built the dialog, so
     * getDialog() and its window exist here.
     */
    @Override
    public void onStart() {
        // Called first so the dialog window is in place before its attributes are read and
        // changed.
        super.onStart();
        // Dim behind dialog fragment
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.dimAmount = 0.6f;
        windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // setAttributes must be called for the changed dim amount and flag to reach the window.
        window.setAttributes(windowLayoutParams);
    }

    @Override
    public void onClick(View v) {
        // Only the three tagged buttons use this listener, so the tag is never null here.
        String tag = v.getTag().toString();
        if (tag.equals(CLOSE)) {
            // Close the dialog fragment
            OnTrackManager.getInstance().setCurrentBlogEntry(null);
            // The current entry is cleared before dismissing, so no later screen keeps this entry
            // as current.
            Dialogs.getInstance().dismissDialog(getActivity(), BookEntryEditDialogFragment.this);
        } else if (tag.equals(EDIT)) {
            // Editing is not handled here
        } else if (tag.equals(DELETE)) {
            // Proceed to the deletion of the vehicle book entry
            DeleteBookEntryTask task = new DeleteBookEntryTask(getActivity(), BookEntryEditDialogFragment.this);
            // The task gets the endpoint path, then the key "id" and its value. The current entry
            // must still be set, which holds because only Close clears it.
            task.execute(new String[]{"ws/api/web/v1/vehicle-book/delete-vehicle-book-mobile",
                    "id", String.valueOf(OnTrackManager.getInstance().getCurrentBlogEntry().getId())});
        }
    }
}
