/*
 * Shows a read-only summary of the blog entry held by OnTrackManager and lets the user either
 * return to the files step or submit the entry. onCreateDialog fills the title, mileage, person,
 * date and comment views from that entry. It also adds one thumbnail per attached document file,
 * and tapping a thumbnail opens a black full-size overlay inside this same dialog. onStart dims
 * the activity behind the dialog. onClick tells the two buttons apart by their string tags: BACK
 * reopens the files dialog and closes this one, while CREATE flattens the entry into name/value
 * pairs for CreateBlogEntryTask and shows a loading dialog.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.annotation.SuppressLint;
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
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CreateBlogEntryTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.json.JSONException;

public class BookEntryReviewDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Tag values set on the buttons so the shared onClick can tell them apart by string equality.
   */
  private static final String BACK   = "BACK";
  private static final String CREATE = "CREATE";

  /**
   * Container that receives one inflated file_view per document file of the current entry.
   */
  private LinearLayout llFiles;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    @SuppressLint("InflateParams")
    final View dialogView   = inflater.inflate(R.layout.dialog_fragment_book_entry_review, null);

    builder.setView(dialogView);

    // The entry comes from the shared singleton, not from fragment arguments, so it must be set
    // before this dialog is created; onClick reads it again at submit time. A mileage of -1.0 and
    // a null person are both shown as the no-info string.
    BlogEntry blogEntry = OnTrackManager.getInstance().getCurrentBlogEntry();

    ((TextView)dialogView.findViewById(R.id.tv_book_entry_title)).setText(blogEntry.getTitle());
    ((TextView)dialogView.findViewById(R.id.tv_book_entry_mileage)).setText(
        blogEntry.getMileage() != -1.0 ? String.valueOf(blogEntry.getMileage()) :
                                         getString(R.string.book_entry_review_dialog_fragment_no_info));
    ((TextView)dialogView.findViewById(R.id.tv_book_entry_person)).setText(
        blogEntry.getPerson() != null ? blogEntry.getPerson() :
                                        getString(R.string.book_entry_review_dialog_fragment_no_info));
    ((TextView)dialogView.findViewById(R.id.tv_book_entry_date)).setText(
        Operations.parseDateDateFormatUserFriendly(blogEntry.getDate()));

    // The comment box reuses an EditText so long text can be shown in the same styled field.
    EditText etComments = dialogView.findViewById(R.id.et_book_entry_comments);

    // A null text also falls back to the no-info string, so that placeholder appears as the
    // comment itself.
    etComments.setText(blogEntry.getText() != null ? blogEntry.getText() :
                       getString(R.string.book_entry_review_dialog_fragment_no_info));
    // With no key listener, typing cannot change the field, which keeps the review display-only.
    etComments.setKeyListener(null);

    final TextView tvNoFiles = dialogView.findViewById(R.id.tv_no_files);

    llFiles = dialogView.findViewById(R.id.ll_files);

    // The "no files" label is hidden only when at least one file exists; otherwise it keeps the
    // visibility the layout gives it.
    if (!blogEntry.getDocumentFiles().isEmpty()) {
      tvNoFiles.setVisibility(View.GONE);

      for (final DocumentFile documentFile : blogEntry.getDocumentFiles()) {
        final View fileView = LayoutInflater.from(getActivity()).inflate(R.layout.file_view, null);
        final ImageView imageView = fileView.findViewById(R.id.iv_image);

        // File data is either a Bitmap already in memory, which is drawn directly, or it is cast
        // to String and handed to Universal Image Loader to load asynchronously. Data of any other
        // type makes the cast throw ClassCastException.
        if (documentFile.getData() instanceof Bitmap) {
          imageView.setImageDrawable(new BitmapDrawable(getResources(), (Bitmap)documentFile.getData()));
        } else
          ImageLoader.getInstance().displayImage((String)documentFile.getData(), imageView);

        llFiles.addView(fileView);
        // Tapping a thumbnail stacks a full-size view on this dialog instead of opening another
        // dialog.
        imageView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            final ImageView fullImageView = new ImageView(getActivity());

            // Copies whatever drawable the thumbnail holds at tap time, so an image that is still
            // loading shows its current state.
            fullImageView.setImageDrawable(imageView.getDrawable());

            final Window window = getDialog().getWindow();
            final WindowManager.LayoutParams layoutParams = window.getAttributes();

            // A dim of 1.0 fully darkens the screen behind the dialog while the overlay is up.
            layoutParams.dimAmount = 1f;
            layoutParams.flags    |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);

            final RelativeLayout relativeLayout = new RelativeLayout(getActivity());

            relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            relativeLayout.addView(fullImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                LinearLayout.LayoutParams.MATCH_PARENT));
            // addContentView places the black layout over the existing dialog content at
            // match-parent size, which covers the summary.
            getDialog().addContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                     LinearLayout.LayoutParams.MATCH_PARENT));
            // Tapping the full image removes the overlay from its parent and restores the 0.6 dim
            // that onStart uses.
            fullImageView.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
                
                final Window window = getDialog().getWindow();
                final WindowManager.LayoutParams layoutParams = window.getAttributes();

                layoutParams.dimAmount = 0.6f;
                layoutParams.flags    |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(layoutParams);
              }
            });
          }
        });
      }
    }

    Button bBack   = dialogView.findViewById(R.id.b_back);

    bBack.setTag(BACK);
    bBack.setOnClickListener(this);

    Button bCreate = dialogView.findViewById(R.id.b_create);

    bCreate.setTag(CREATE);
    bCreate.setOnClickListener(this);

    return builder.create();
  }

  /**
   * Runs each time the dialog starts. OR-ing the flag keeps any flags the window already has and
   * adds dimming at 60%.
   */
  @Override
  public void onStart() {
    super.onStart();

    final Window window = getDialog().getWindow();
    final WindowManager.LayoutParams layoutParams = window.getAttributes();

    layoutParams.dimAmount = 0.6f;
    layoutParams.flags    |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(layoutParams);
  }

  @Override
  public void onClick(View view) {
    // Only the two buttons register this listener, and each gets its tag in onCreateDialog.
    final String tag = view.getTag().toString();

    if (tag.equals(BACK)) {
      // The previous step is shown first and this dialog is dismissed afterwards.
      Dialogs.getInstance().showBookEntryFilesDialog(getActivity());

      Dialogs.getInstance().dismissDialog(getActivity(), this);
    } else if (tag.equals(CREATE)) {
      BlogEntry blogEntry = OnTrackManager.getInstance().getCurrentBlogEntry();
      // The loading dialog is shown before the request is built and is passed to the task together
      // with this fragment.
      final LoadingDialogFragment loadingDialog =
          Dialogs.getInstance().showLoadingDialog(getActivity(), getString(R.string.loading));
      final CreateBlogEntryTask createBlogEntryTask =
          new CreateBlogEntryTask(getActivity(), this, loadingDialog);

      try {
        final String plate         = DeviceSessionManager.getInstance().getCurrentVehicle().getPlate();
        // Building the files JSON can throw JSONException. In that case the catch prints the trace
        // and the task is never executed.
        final String files         = JSONManager.getBookEntryFiles();
        final String title         = blogEntry.getTitle();
        final String date          = Operations.parseDateFormat(blogEntry.getDate());
        final double mileage       = blogEntry.getMileage();
        // The -1.0 no-mileage value is sent as "0"; any other value is truncated to an int, so
        // 1234.7 becomes "1234".
        final String strMileage    = mileage != -1.0 ?
                                     String.valueOf((int)blogEntry.getMileage()) : "0";
        // A null person or comment is sent as an empty string, not as the no-info text shown on
        // screen.
        final String person        = blogEntry.getPerson() != null ? blogEntry.getPerson() : "";
        final String comment       = blogEntry.getText() != null ? blogEntry.getText() : "";

        // The task takes the endpoint path first, then alternating field names and values.
        createBlogEntryTask.execute("ws/api/web/v1/vehicle/create-vehicle-book-with-files",
                                    "fk_vehicle",        plate,
                                    "files",             files,
                                    "name_entry",        title,
                                    "date",              date,
                                    "current_mileage",   strMileage,
                                    "person_in_charge",  person,
                                    "comment",           comment);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

}
