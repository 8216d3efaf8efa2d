package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.entities.DocumentFile;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CreateDocumentTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.json.JSONException;

/**
 * Dialog fragment that shows the details of a document before to add it in the system.
 */
public class DocumentReviewDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Tag values let one listener tell the buttons apart. onClick compares the tag string, so
     * renaming a constant changes nothing as long as both the setTag call and the comparison use
     * it.
     */
    private static final String BACK = "BACK";
    private static final String CREATE = "CREATE";
    /**
     * Container that receives one inflated file view per document file. It is filled only in
     * onCreateDialog.
     */
    private LinearLayout llFiles;

    /**
     * Builds the review dialog from the current document held by OnTrackManager. A null current
     * document or a null document type throws here, so the caller must set them before showing
     * this fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Prepare a builder for alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // Inflate the layout that will be used
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_document_review, null);
        // Set the created view in the alert dialog
        alertDialogBuilder.setView(view);
        // Get the document selected from the data manager
        final Document selectedDocument = OnTrackManager.getInstance().getCurrentDocument();
        // Show the type of selected document
        ((TextView) view.findViewById(R.id.tv_document_type)).setText(selectedDocument.getDocumentType().getName());
        // Show the number in the document field
        ((TextView) view.findViewById(R.id.tv_document_number)).setText(selectedDocument.getNumber());
        // Show the expiration date in the dialog
        ((TextView) view.findViewById(R.id.tv_document_expiration_date)).setText(Operations.parseDateDateFormatUserFriendly(selectedDocument.getExpirationDate()));
        // Get the number of days for alert
        int days = selectedDocument.getDays();
        // Show the days before alert in the dialog
        ((TextView) view.findViewById(R.id.tv_document_days)).setText(getResources().getQuantityString(R.plurals.document_review_dialog_fragment_alarm, days, days));
        // Get reference to no files text
        TextView tvNoFiles = view.findViewById(R.id.tv_no_files);
        // Get reference to files linear layout
        llFiles = view.findViewById(R.id.ll_files);
        // Check if the document files is empty
        if (!selectedDocument.getDocumentFiles().isEmpty())
        {
            // No files text must be hidden
            tvNoFiles.setVisibility(View.GONE);

            // Each file's data is either a Bitmap or a String URL. Any other type fails the String
            // cast in the else branch with a ClassCastException.
            for (DocumentFile documentFile : selectedDocument.getDocumentFiles())
            {
                // Add the file to dialog fragment
                View fileView = LayoutInflater.from(getActivity()).inflate(R.layout.file_view, null);
                // Get the reference to image view
                final ImageView imageView = fileView.findViewById(R.id.iv_image);

                // Since the data could be a bitmap or an URL it must be checked first.
                if (documentFile.getData() instanceof Bitmap)
                {
                    // Load the image to the image view
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), (Bitmap) documentFile.getData()));
                }
                else
                {
                    // Load the image with the universal image loader library
                    ImageLoader.getInstance().displayImage((String) documentFile.getData(), imageView);
                }

                // Add the file view to the layout
                llFiles.addView(fileView);
                // Set click event to the image view
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    // Full screen preview is an extra layout added over the dialog content, not a
                    // new dialog. The dim is raised to 1 so nothing behind the dialog shows
                    // through the black background.
                    @Override
                    public void onClick(View v)
                    {
                        // Create a new image view to be shown in full screen
                        final ImageView imageViewFullScreen = new ImageView(getActivity());
                        // Set the drawable to show in full screen
                        imageViewFullScreen.setImageDrawable(imageView.getDrawable());
                        // Get reference to shown dialog window
                        Window window = getDialog().getWindow();
                        // Get the current layout parameters in the window
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // Change the dim on the background
                        layoutParams.dimAmount = 1f;
                        // Set the lay out flag
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        // Set the attributes in the window
                        window.setAttributes(layoutParams);
                        // Create a new relative layout where the new image view will be added
                        final RelativeLayout newLayout = new RelativeLayout(getActivity());
                        // Set the background color
                        newLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        // Add the image view to the layout
                        newLayout.addView(imageViewFullScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        // Add the new layout to the dialog
                        getDialog().addContentView(newLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        // Set a click event
                        imageViewFullScreen.setOnClickListener(new View.OnClickListener()
                        {
                            // Closing the preview removes the overlay and restores the 0.6 dim
                            // used in onStart, so both values must stay in step.
                            @Override
                            public void onClick(View v)
                            {
                                // Remove the layout from dialog
                                ((ViewGroup) newLayout.getParent()).removeView(newLayout);
                                // Get reference to shown dialog window
                                Window window = getDialog().getWindow();
                                // Get the current layout parameters in the window
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                // Change the dim on the background
                                layoutParams.dimAmount = .6f;
                                // Set the lay out flag
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                // Set the attributes in the window
                                window.setAttributes(layoutParams);
                            }
                        });
                    }
                });
            }
        }

        // Get reference to back button
        Button bBack = view.findViewById(R.id.b_back);
        // Set the tag in the button
        bBack.setTag(BACK);
        // Set this class as listener
        bBack.setOnClickListener(this);

        // Get reference to create button
        Button bCreate = view.findViewById(R.id.b_create);
        // Set the tag in the button
        bCreate.setTag(CREATE);
        // Set this class as listener
        bCreate.setOnClickListener(this);

        // Return the created dialog fragment
        return alertDialogBuilder.create();
    }

    /**
     * The window only exists once the dialog is shown, so the dim is applied here rather than in
     * onCreateDialog.
     */
    @Override
    public void onStart()
    {
        // super.onStart must run first. Before that, getDialog().getWindow() may not yet have its
        // attributes ready for the dialog.
        super.onStart();
        // Get reference to shown dialog window
        Window window = getDialog().getWindow();
        // Get the current layout parameters in the window
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Change the dim on the background
        layoutParams.dimAmount = .6f;
        // Set the lay out flag
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Set the attributes in the window
        window.setAttributes(layoutParams);
    }

    /**
     * getTag().toString() throws if a view without a tag is wired to this listener.
     */
    @Override
    public void onClick(View v)
    {
        // Get the tag in the button clicked
        String tag = v.getTag().toString();

        // Going back reopens the files dialog before dismissing this one, so the user returns to
        // the previous step.
        if (tag.equals(BACK))
        {
            // Document files dialog must be shown again
            Dialogs.getInstance().showDocumentFilesDialog(getActivity());
            // Dismiss the dialog fragment
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if (tag.equals(CREATE))
        {
            // Get the document selected from the data manager
            Document document = OnTrackManager.getInstance().getCurrentDocument();
            // Prepare parameters
            String[] params = new String[25];

            // Show the loading dialog
            LoadingDialogFragment loadingDialogFragment = Dialogs.getInstance().showLoadingDialog(getActivity(), getString(R.string.loading));
            // Create a task to create the document
            CreateDocumentTask createDocumentTask = new CreateDocumentTask(getActivity(), this, loadingDialogFragment);

            // The array is laid out as the resource path, then twelve key and value pairs. That
            // gives 1 + 12 * 2 = 25 slots, so any new field must grow the array by two.
            try
            {
                // Set the path of the resource
                params[0] = "ws/api/web/v1/vehicle/create-document-with-files";
                // Fill the parameter with the vehicle path
                params[1] = "fk_vehicle";
                // Fill the parameter with the plate in the current vehicle
                params[2] = DeviceSessionManager.getInstance().getCurrentVehicle().getPlate();
                // Fill the parameter with the organization path and id
                params[3] = "fk_organization";
                // getIdOrganization is converted with String.valueOf, so it is not already a
                // String like getId.
                params[4] = String.valueOf(OnTrackManager.getInstance().getUser().getIdOrganization());
                // Fill the parameter with the person path and id
                params[5] = "fk_person";
                // Every value slot follows its key slot directly. The task reads the array in
                // pairs starting at index 1.
                params[6] = OnTrackManager.getInstance().getUser().getId();
                // Fill the parameter with the number path and value
                params[7] = "number";
                // Document number as entered, which is the same value the dialog shows.
                params[8] = document.getNumber();
                // Fill the parameter with the expire date path and document expire date
                params[9] = "expiration_date";
                // The server format comes from parseDateFormat, while the dialog shows
                // parseDateDateFormatUserFriendly. The two must not be swapped.
                params[10] = Operations.parseDateFormat(document.getExpirationDate());
                // Fill the parameter with the day quantity alert path and the number of days
                params[11] = "day_quantity_alert";
                // Days before expiry at which an alert is raised, the same number shown through
                // the plural string.
                params[12] = String.valueOf(document.getDays());
                // Fill the parameter with the status path and status(active)
                params[13] = "status";
                // Status is always sent as "1".
                params[14] = "1";
                // Fill the parameter with the comment path and value
                params[15] = "comment";
                // Comment is always sent empty from this dialog.
                params[16] = "";
                // Fill the parameter with the email list path and value
                params[17] = "email_list";
                // The alert email list is the single login stored in shared preferences under
                // "USER_LOGIN".
                params[18] = OnTrackManager.getInstance().getSharedPreference("USER_LOGIN");
                // Fill the parameter with the receive alert mail path and value
                params[19] = "receive_alert_mail";
                // Alert mail is always enabled for documents created here.
                params[20] = "1";
                // Fill the parameter with the files path and the serialized values
                params[21] = "files";
                // Only this call declares JSONException. If it fails, the task is never executed
                // and the loading dialog is dismissed in the catch block.
                params[22] = JSONManager.getDocumentFiles();
                // Fill the parameter with the document type path and id
                params[23] = "fk_document_type";
                // Document type id, sent after the files entry.
                params[24] = String.valueOf(document.getDocumentType().getId());

                // Execute the task to create the document
                createDocumentTask.execute(params);
            }
            catch (JSONException e)
            {
                // Dismiss the loading dialog fragment
                Dialogs.getInstance().dismissDialog(getActivity(), loadingDialogFragment);
                // Log error
                e.printStackTrace();
            }
        }
    }
}
