/*
 * Shows the document held as current by OnTrackManager in a dialog: its type, number, friendly
 * expiration date, day count and one thumbnail per attached file. Tapping a thumbnail lays a black
 * full-size copy over the dialog and dims the screen fully. Tapping that copy removes it and
 * restores the 0.6 dim. The three buttons share one click handler that tells them apart by string
 * tags. A current document must be set before the dialog is created, and delete reads it again at
 * click time.
 */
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
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.DeleteDocumentTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

public class DocumentEditDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String CLOSE = "CLOSE";
	private static final String EDIT = "EDIT";
	private static final String DELETE = "DELETE";

	/**
	 * Kept as a field, but only filled inside onCreateDialog.
	 */
	private LinearLayout llFiles;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent, because the AlertDialog window supplies the layout parameters
		// once setView attaches it.
		View dialogView = inflater.inflate(R.layout.dialog_fragment_document_edit, null);
		builder.setView(dialogView);

		Document document = OnTrackManager.getInstance().getCurrentDocument();

		TextView tvDocumentType = dialogView.findViewById(R.id.tv_document_type);
		tvDocumentType.setText(document.getDocumentType().getName());

		TextView tvDocumentNumber = dialogView.findViewById(R.id.tv_document_number);
		tvDocumentNumber.setText(document.getNumber());

		TextView tvDocumentExpirationDate = dialogView.findViewById(R.id.tv_document_expiration_date);
		tvDocumentExpirationDate.setText(Operations.parseDateDateFormatUserFriendly(document.getExpirationDate()));

		TextView tvDocumentDays = dialogView.findViewById(R.id.tv_document_days);
		// The day count is both the plural selector and the format argument, so 1 picks the
		// singular form and shows 1, while 5 picks the plural form and shows 5.
		tvDocumentDays.setText(getResources().getQuantityString(R.plurals.document_review_dialog_fragment_alarm, document.getDays(), document.getDays()));

		TextView tvNoFiles = dialogView.findViewById(R.id.tv_no_files);
		llFiles = dialogView.findViewById(R.id.ll_files);
		// With no files, tv_no_files stays visible and the list stays empty.
		if(!document.getDocumentFiles().isEmpty()) {
			tvNoFiles.setVisibility(View.GONE);
			for(DocumentFile file : document.getDocumentFiles()) {
				View fileView = LayoutInflater.from(getActivity()).inflate(R.layout.file_view, null);
				final ImageView imageView = fileView.findViewById(R.id.iv_image);

				// Data already decoded as a Bitmap is wrapped directly. Any other data is cast to
				// a String and handed to ImageLoader as the image source.
				if(file.getData() instanceof Bitmap) {
					imageView.setImageDrawable(new BitmapDrawable(getResources(), (Bitmap) file.getData()));
				} else {
					// Display image
					ImageLoader.getInstance().displayImage((String) file.getData(), imageView);
				}

				llFiles.addView(fileView);

				// The thumbnail is captured as final so the listener can copy its drawable when
				// tapped.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ImageView enlargedImageView = new ImageView(getActivity());
						// Reuses whatever drawable the thumbnail holds at the moment of the tap
						// instead of loading the file again.
						enlargedImageView.setImageDrawable(imageView.getDrawable());

						Window window = getDialog().getWindow();

						WindowManager.LayoutParams wlp = window.getAttributes();
						// A dim of 1 fully blacks out what lies behind the dialog while the
						// enlarged image is shown.
						wlp.dimAmount = 1f;
						wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						window.setAttributes(wlp);

						final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
						relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
						relativeLayout.addView(enlargedImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						// addContentView stacks the black layer over the existing dialog content
						// rather than replacing it, so removing it brings the original view back.
						getDialog().addContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

						enlargedImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);

								Window window = getDialog().getWindow();

								WindowManager.LayoutParams wlp = window.getAttributes();
								// Goes back to 0.6, the same value onStart sets, so the dim is as
								// it was before enlarging.
								wlp.dimAmount = 0.6f;
								wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
								window.setAttributes(wlp);
							}
						});
					}
				});
			}
		}

		Button bClose = dialogView.findViewById(R.id.b_close);
		bClose.setTag(CLOSE);
		bClose.setOnClickListener(this);

		Button bEdit = dialogView.findViewById(R.id.b_edit);
		bEdit.setTag(EDIT);
		bEdit.setOnClickListener(this);

		Button bDelete = dialogView.findViewById(R.id.b_delete);
		bDelete.setTag(DELETE);
		bDelete.setOnClickListener(this);

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The dialog window exists only after super.onStart, so the dim is applied here rather
		// than in onCreateDialog.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.dimAmount = 0.6f;
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}

	@Override
	public void onClick(View view) {
		// Only the three buttons register this listener, and each gets its tag before registering.
		String tag = view.getTag().toString();

		if(tag.equals(CLOSE)) {
			// Clears the current document before dismissing, so a later dialog does not show this
			// one.
			OnTrackManager.getInstance().setCurrentDocument(null);
			Dialogs.getInstance().dismissDialog(getActivity(), DocumentEditDialogFragment.this);
		} else if(tag.equals(EDIT)) {

		} else if (tag.equals(DELETE)) {
			DeleteDocumentTask deleteDocumentTask = new DeleteDocumentTask(getActivity(), DocumentEditDialogFragment.this);
			// Passes the endpoint path, the parameter name and the current document id as strings,
			// in the order the task expects.
			deleteDocumentTask.execute("ws/api/web/v1/document/delete-document-mobile", "id", String.valueOf(OnTrackManager.getInstance().getCurrentDocument().getId()));
		}
	}

}
