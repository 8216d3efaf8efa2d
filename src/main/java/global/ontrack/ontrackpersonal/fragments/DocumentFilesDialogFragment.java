/*
 * Shows the photo step of a document flow as a dialog: it lists the images attached to the current
 * document held by OnTrackManager, lets the user add more from the camera or the gallery, remove
 * them, or view one full screen, then moves back or on to the next dialog. Each DocumentFile gets
 * one thumbnail row in llFiles, kept in the same order as the document's file list, and removal
 * relies on that order. New images arrive in onActivityResult, where they are decoded, capped at
 * 1000 pixels on their longer side, turned upright from EXIF, then appended to both the list and
 * the view. Permissions are asked for when the dialog is built, and each refusal is stored as a
 * flag that stops later prompts.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.DocumentFile;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.io.File;
import java.io.InputStream;

/**
 * Acts as the click listener for the four navigation and capture buttons, telling them apart by
 * the String tag each one carries.
 */
public class DocumentFilesDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Permission request codes, matched in onRequestPermissionsResult; they arrive through a
     * different callback from the activity request codes below, so WRITE_EXTERNAL_STORAGE and
     * REQUEST_CAMERA can both be 1.
     */
    private static final int ACCESS_CAMERA = 0;
    private static final int WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Activity request codes, matched in onActivityResult to tell a camera capture from a gallery
     * pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;
    /**
     * Bundle key for mImageUri, written in onSaveInstanceState and read in onCreateDialog.
     */
    private static final String IMAGE_URI = "IMAGE_URI";

    /**
     * Button tags; onClick compares the clicked view's tag against these with equals.
     */
    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";
    private static final String TAKE_PHOTO = "TAKE_PHOTO";
    private static final String SELECT_PHOTO = "SELECT_PHOTO";

    /**
     * Output location handed to the camera app; onActivityResult reads the photo back from here,
     * so it must stay set between the two calls, and is kept in the saved state.
     */
    private Uri mImageUri;
    /**
     * Last decoded image; each result replaces it, and the new DocumentFile and thumbnail are
     * given this same bitmap object.
     */
    private Bitmap selectedBitmap;

    /**
     * Holds one thumbnail row per document file; child j must describe file j of the current
     * document, because the remove handlers delete index j from both.
     */
    private LinearLayout llFiles;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The inflated view is passed to the builder, so it has no parent at inflation time and
        // null is given as root.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_document_files, null);
        builder.setView(view);

        llFiles = view.findViewById(R.id.ll_files);
        // Restores the camera output URI if the fragment was recreated while the camera app was
        // open, so the pending result can still be read.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable(IMAGE_URI);
        }
        if (!OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().isEmpty()) {
            for (final DocumentFile documentFile: OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles()) {
                View viewFiles = LayoutInflater.from(getActivity()).inflate(R.layout.file_with_remove_view, null);

                final ImageView imageView = viewFiles.findViewById(R.id.iv_image);
                // Files added in this dialog hold a Bitmap; any other data is cast to String and
                // handed to ImageLoader, which fills the view asynchronously.
                if (documentFile.getData() instanceof Bitmap) {
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), (Bitmap) documentFile.getData()));
                }
                else {
                    ImageLoader.getInstance().displayImage((String) documentFile.getData(), imageView);
                }
                ImageView imageViewRemove = viewFiles.findViewById(R.id.iv_delete_image);

                // Rows are appended in list order, which sets up the index match that removal
                // depends on.
                llFiles.addView(viewFiles);

                // Tapping a thumbnail opens a full-screen black overlay showing the same drawable;
                // tapping the large image closes it.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ImageView imageViewLarge = new ImageView(getActivity());
                        imageViewLarge.setImageDrawable(imageView.getDrawable());

                        // Dims the window behind fully while the overlay is up; closing the
                        // overlay sets it back to the 0.6 used in onStart.
                        Window window = getDialog().getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.dimAmount = 1.0f;
                        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(params);

                        final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        LinearLayout.LayoutParams fullScreenParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        relativeLayout.addView(imageViewLarge, fullScreenParams);
                        // addContentView stacks the overlay on top of the dialog's existing
                        // content instead of replacing it, so removing it brings the list back
                        // untouched.
                        getDialog().addContentView(relativeLayout, fullScreenParams);

                        imageViewLarge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);

                                Window window = getDialog().getWindow();
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.dimAmount = 0.6f;
                                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                window.setAttributes(params);
                            }
                        });
                    }
                });
                // Stores the file id rather than the loop index, because earlier removals shift
                // indexes; with files of ids 5, 6, 7, removing 5 first moves id 7 to index 1, and
                // the search below still finds it.
                imageViewRemove.setTag(documentFile.getId());
                imageViewRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the first file whose id matches the tag and removes the view and
                        // the list entry at that same index, keeping the two aligned; if no file
                        // matches, nothing changes.
                        int id_document_file = (int) v.getTag();
                        for (int j=0; j < OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().size(); j++) {
                            if (OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().get(j).getId() == id_document_file) {
                                llFiles.removeViewAt(j);
                                OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().remove(j);
                                break;
                            }
                        }
                    }
                });
            }
        }

        // Each button carries its tag so that the shared onClick can tell which one was pressed.
        Button btTakePhoto = view.findViewById(R.id.b_take_photo);
        btTakePhoto.setTag(TAKE_PHOTO);
        btTakePhoto.setOnClickListener(this);

        Button btSelectPhoto = view.findViewById(R.id.b_select_photo);
        btSelectPhoto.setTag(SELECT_PHOTO);
        btSelectPhoto.setOnClickListener(this);

        Button btBack = view.findViewById(R.id.b_back);
        btBack.setTag(BACK);
        btBack.setOnClickListener(this);

        Button btNext = view.findViewById(R.id.b_continue);
        btNext.setTag(CONTINUE);
        btNext.setOnClickListener(this);

        // Asks only when the permission is missing and the user has not denied it before. The
        // storage prompt is chained inside the camera prompt's accept listener so the two
        // explanation dialogs appear one after another rather than together. This fragment asks,
        // so the answers reach its onRequestPermissionsResult.
        if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA)
                && !OnTrackManager.getInstance().getSharedPreferenceBoolean("ACCESS_DEVICE_CAMERA_DENIED")) {
            // The listener runs when the explanation dialog's accept button is pressed, and only
            // then is the system prompt shown.
            Dialogs.getInstance().setListener(accepted -> {
                requestPermissions(new String[] {Manifest.permission.CAMERA}, ACCESS_CAMERA);
                if (!ApplicationManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !OnTrackManager.getInstance().getSharedPreferenceBoolean("GET_DEVICE_PHOTOS_DENIED")) {
                    Dialogs.getInstance().setListener(filesAccepted -> requestPermissions(
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE));
                    Dialogs.getInstance().showAcceptDialogWithEvent(getActivity(), getString(R.string.ontrack_says),
                            getString(R.string.permission_files), getString(R.string.accept), false);
                }
            });
            Dialogs.getInstance().showAcceptDialogWithEvent(getActivity(), getString(R.string.ontrack_says),
                    getString(R.string.permission_camera), getString(R.string.accept), false);
        }

        // Building the dialog here does not show it; the hosting code shows the fragment.
        return builder.create();
    }

    /**
     * Sets the normal dim level each time the dialog starts, before any full-screen preview raises
     * it.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(IMAGE_URI, mImageUri);
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag.equals(BACK)) {
            // The next dialog is shown before this one is dismissed, so the flow always has a
            // dialog on screen.
            Dialogs.getInstance().showTypeDocumentDaysDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if (tag.equals(CONTINUE)) {
            Dialogs.getInstance().showDocumentReviewDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else if (tag.equals(TAKE_PHOTO)) {
            // Permission is checked again at click time, because the user may have refused or
            // revoked it after the prompt in onCreateDialog.
            if (ApplicationManager.hasPermission(Manifest.permission.CAMERA)) {
                final Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // createTempFile reserves a unique name such as pictureNNN.jpg in the .temp
                    // folder.
                    File image = createTemporaryFile("picture", ".jpg");
                    // Deleting the empty file leaves only the reserved path, where the camera app
                    // then writes the photo.
                    image.delete();
                    // A content URI that the camera app is allowed to write.
                    mImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", image);

                    // With EXTRA_OUTPUT the camera writes the full-size image to the URI, so
                    // onActivityResult reads that URI and not the returned intent.
                    photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    // Gives the camera app write access to this fragment's content URI.
                    photoPickerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    startActivityForResult(photoPickerIntent, REQUEST_CAMERA);
                }
                catch (Exception ex) {
                    // Any failure to create the file or the URI only prints the trace, and the
                    // camera is not launched.
                    ex.printStackTrace();
                }
            }
            else {
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says),
                        getString(R.string.permission_camera_denied), getString(R.string.accept), false);
            }
        }
        else if (tag.equals(SELECT_PHOTO)) {
            // Gallery access is gated on the storage permission; without it the user only sees an
            // explanation.
            if (ApplicationManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // ACTION_PICK on the external image store, limited to image types and wrapped in a
                // chooser titled from resources.
                final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.profile_activity_select_file)),
                        SELECT_FILE);
            }
            else {
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says),
                        getString(R.string.permission_files_denied), getString(R.string.accept), false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture or pick is ignored, and nothing is added.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Tells observers of the URI that its content changed now that the camera has
                // written it.
                getActivity().getContentResolver().notifyChange(mImageUri, null);
                ContentResolver cr = getActivity().getContentResolver();
                try {
                    // Decodes the full photo that the camera wrote to mImageUri.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);

                    // Scales so the longer side is 1000 and the other keeps its ratio; 4000x3000
                    // becomes 1000x750, 3000x4000 becomes 750x1000, and images within 1000 on both
                    // sides are kept as they are.
                    if (selectedBitmap.getWidth() > 1000 || selectedBitmap.getHeight() > 1000) {
                        int max = 1000;
                        if (selectedBitmap.getWidth() > selectedBitmap.getHeight()) {
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, max,
                                    (selectedBitmap.getHeight() * max) / selectedBitmap.getWidth(), false);
                        }
                        else {
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap,
                                    (selectedBitmap.getWidth() * max) / selectedBitmap.getHeight(), max, false);
                        }
                    }

                    // Orientation is read from the photo itself, since the decoded bitmap carries
                    // no EXIF data.
                    ExifInterface exif = new ExifInterface(cr.openInputStream(mImageUri));
                    // A photo with no orientation tag reads as ORIENTATION_NORMAL.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Gives 90, 180 or 270 for the three rotation tags and 0 for any other value.
                    int degrees = exifToDegrees(orientation);

                    Matrix matrix = new Matrix();

                    // Rotates with filtering, which also swaps width and height for 90 and 270, so
                    // the 1000-pixel cap still holds after rotation.
                    if (orientation != 0f) {
                        matrix.preRotate(degrees);
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(),
                                selectedBitmap.getHeight(), matrix, true);
                    }
                }
                catch (Exception e) {
                    // A photo that cannot be read adds nothing.
                    e.printStackTrace();
                    // Returning here skips the row and the list entry, so a failed decode leaves
                    // the document unchanged.
                    return;
                }

                // Builds a row for the new photo the same way onCreateDialog does for existing
                // files.
                View viewFiles = LayoutInflater.from(getActivity()).inflate(R.layout.file_with_remove_view, null);
                final ImageView imageView = viewFiles.findViewById(R.id.iv_image);
                imageView.setImageDrawable(new BitmapDrawable(getResources(), selectedBitmap));
                ImageView imageViewRemove = viewFiles.findViewById(R.id.iv_delete_image);

                // The view is appended before the file is added to the list, and both go at the
                // end, so their indexes stay matched.
                llFiles.addView(viewFiles);

                // Wraps the processed bitmap; its id is read back below for the remove button.
                DocumentFile documentFile = new DocumentFile(selectedBitmap);
                OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().add(documentFile);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ImageView imageViewLarge = new ImageView(getActivity());
                        imageViewLarge.setImageDrawable(imageView.getDrawable());

                        Window window = getDialog().getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.dimAmount = 1.0f;
                        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(params);

                        final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        LinearLayout.LayoutParams fullScreenParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        relativeLayout.addView(imageViewLarge, fullScreenParams);
                        getDialog().addContentView(relativeLayout, fullScreenParams);

                        imageViewLarge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);

                                Window window = getDialog().getWindow();
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.dimAmount = 0.6f;
                                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                window.setAttributes(params);
                            }
                        });
                    }
                });
                // Tags the remove button with the id of the last file in the list, which is the
                // one just added.
                imageViewRemove.setTag(OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().get(OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().size() - 1).getId());
                // Removes the file by id, exactly as the handler built in onCreateDialog does.
                imageViewRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id_document_file = (int) v.getTag();
                        for (int j=0; j < OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().size(); j++) {
                            if (OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().get(j).getId() == id_document_file) {
                                llFiles.removeViewAt(j);
                                OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().remove(j);
                                break;
                            }
                        }
                    }
                });
            }
            else if (requestCode == SELECT_FILE) {
                // URI of the image the user chose in the picker.
                Uri selectedImageUri = data.getData();
                InputStream imageStream;
                try {
                    imageStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                    // If the stream cannot be decoded, decodeStream returns null, getWidth then
                    // throws, and the catch below adds nothing.
                    selectedBitmap = BitmapFactory.decodeStream(imageStream);

                    // Same cap as for camera photos: the longer side is scaled to 1000 with the
                    // ratio kept.
                    if (selectedBitmap.getWidth() > 1000 || selectedBitmap.getHeight() > 1000) {
                        int max = 1000;
                        if (selectedBitmap.getWidth() > selectedBitmap.getHeight()) {
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, max,
                                    (selectedBitmap.getHeight() * max) / selectedBitmap.getWidth(), false);
                        }
                        else {
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap,
                                    (selectedBitmap.getWidth() * max) / selectedBitmap.getHeight(), max, false);
                        }
                    }

                    // Opens a second stream on the same URI, because decodeStream has already read
                    // the first one to its end.
                    ExifInterface exif = new ExifInterface(getActivity().getContentResolver().openInputStream(selectedImageUri));
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    int degrees = exifToDegrees(orientation);

                    Matrix matrix = new Matrix();

                    if (orientation != 0f) {
                        matrix.preRotate(degrees);
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(),
                                selectedBitmap.getHeight(), matrix, true);
                    }

                    // Builds and appends the row, then adds the file at the end of the list,
                    // keeping view and list indexes matched.
                    View viewFiles = LayoutInflater.from(getActivity()).inflate(R.layout.file_with_remove_view, null);
                    final ImageView imageView = viewFiles.findViewById(R.id.iv_image);
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), selectedBitmap));
                    ImageView imageViewRemove = viewFiles.findViewById(R.id.iv_delete_image);

                    llFiles.addView(viewFiles);

                    DocumentFile documentFile = new DocumentFile(selectedBitmap);
                    OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().add(documentFile);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ImageView imageViewLarge = new ImageView(getActivity());
                            imageViewLarge.setImageDrawable(imageView.getDrawable());

                            Window window = getDialog().getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.dimAmount = 1.0f;
                            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window.setAttributes(params);

                            final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                            LinearLayout.LayoutParams fullScreenParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);

                            relativeLayout.addView(imageViewLarge, fullScreenParams);
                            getDialog().addContentView(relativeLayout, fullScreenParams);

                            imageViewLarge.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);

                                    Window window = getDialog().getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.dimAmount = 0.6f;
                                    params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                    window.setAttributes(params);
                                }
                            });
                        }
                    });
                    // Tags the remove button with the id of the file just added at the end of the
                    // list.
                    imageViewRemove.setTag(OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().get(OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().size() - 1).getId());
                    imageViewRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id_document_file = (int) v.getTag();
                            for (int j=0; j < OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().size(); j++) {
                                if (OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().get(j).getId() == id_document_file) {
                                    llFiles.removeViewAt(j);
                                    OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles().remove(j);
                                    break;
                                }
                            }
                        }
                    });
                }
                catch (Exception fioe) { /* Image could not be loaded; nothing is added */ }
            }
        }
    }

    /**
     * Returns a new empty file named from part and ext in a .temp folder on external storage,
     * creating the folder first if it is missing; createTempFile throws if the folder still cannot
     * be used.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {
        File tempDir= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (! tempDir.exists()) {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case ACCESS_CAMERA: {
                // An empty grantResults, as when the prompt is cancelled, stores false, so the
                // user is asked again next time.
                OnTrackManager.getInstance().setSharedPreference("ACCESS_DEVICE_CAMERA_DENIED",
                        grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;
            }
            // This is the last case, so leaving out a break changes nothing.
            case WRITE_EXTERNAL_STORAGE: {
                OnTrackManager.getInstance().setSharedPreference("GET_DEVICE_PHOTOS_DENIED",
                        grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
            }
        }
    }

    /**
     * Turns an EXIF orientation into clockwise degrees; flips, normal and unknown values all give
     * 0.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
