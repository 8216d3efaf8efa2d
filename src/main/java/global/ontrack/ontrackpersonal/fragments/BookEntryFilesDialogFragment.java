/*
 * Lets the user attach photos to the current entry held by OnTrackManager, either from the camera
 * or from the gallery, and shows each photo as a removable thumbnail row. onCreateDialog builds a
 * row for each document already on the entry. When camera access is neither granted nor refused
 * before, it asks for camera permission and then storage permission, and the answers are stored as
 * flags in onRequestPermissionsResult. The photo buttons start outside activities whose results
 * come back to onActivityResult, which decodes, downsizes and rotates the image, then appends a
 * row to llFiles and a DocumentFile to the entry's list together. Row deletion relies on the
 * children of llFiles and that list staying in the same order.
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
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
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

/**
 * Acts as the click listener for its own four buttons and tells them apart by the string tag each
 * one carries.
 */
public class BookEntryFilesDialogFragment extends DialogFragment implements OnClickListener {

    // Tags
    private static final String TAKE_PHOTO = "TAKE_PHOTO";
    private static final String SELECT_PHOTO = "SELECT_PHOTO";
    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";
    // Request Images.
    private static final int ACCESS_CAMERA = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;
    // Write External Storage
    private static final int WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Bundle key under which onSaveInstanceState keeps mImageUri.
     */
    private static final String IMAGE_URI = "IMAGE_URI";
    /**
     * Holds one row per DocumentFile of the current entry, in the same order as the entry's list.
     * The delete listeners remove rows and documents at the same shared index.
     */
    private LinearLayout llFiles;
    /**
     * Content URI handed to the camera app as its output target. onActivityResult reads the photo
     * back from it, so it must still hold the value set when the camera was started.
     */
    private Uri mImageUri;
    // Files.
    private Bitmap selectedBitmap;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a transparent dialog theme; the dimming of what lies behind the dialog is set in
        // onStart.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_book_entry_files, null);
        builder.setView(view);

        llFiles = view.findViewById(R.id.ll_files);
        // The camera's output location survives the fragment being made again.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable(IMAGE_URI);
        }

        // Rebuilds a row for each document already attached, so reopening the dialog shows earlier
        // picks.
        if (!OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().isEmpty()) {
            for (final DocumentFile df :  OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles()) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.file_with_remove_view, null);
                final ImageView imageView  = v.findViewById(R.id.iv_image);

                // Camera and gallery picks are stored as Bitmap. Any other data is cast to String
                // and handed to the image loader to fetch and display.
                if (df.getData() instanceof Bitmap) {
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), (Bitmap) df.getData()));
                } else {
                    ImageLoader.getInstance().displayImage((String) df.getData(), imageView);
                }

                ImageView deleteImage = v.findViewById(R.id.iv_delete_image);
                // Rows are added in list order, so the child index in llFiles equals the
                // document's index.
                llFiles.addView(v);

                // Tapping a thumbnail opens a full-screen black viewer over the dialog showing the
                // same drawable. It raises the dim to 1.0 so nothing behind shows through.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView image = new ImageView(getActivity());
                        image.setImageDrawable(imageView.getDrawable());

                        final Window window  = getDialog().getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.dimAmount = 1.0f;
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(layoutParams);

                        final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        relativeLayout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        // addContentView stacks the viewer on top of the existing dialog content
                        // rather than replacing it.
                        getDialog().addContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        // Tapping the viewer removes it and puts the dim back to 0.6, the same
                        // value onStart uses.
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
                                final Window win  = getDialog().getWindow();
                                WindowManager.LayoutParams layoutParams = win.getAttributes();
                                layoutParams.dimAmount = 0.6f;
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                win.setAttributes(layoutParams);
                            }
                        });
                    }
                });

                // The delete tag is the document id rather than a position, because positions
                // shift as other rows are removed. The click looks the id up again.
                deleteImage.setTag(df.getId());
                deleteImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finds the current index of the id and removes both the row and the
                        // document at that index. If no document has the id, nothing is removed.
                        int tag = (int) view.getTag();
                        for (int i = 0; i < OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().size(); i++) {
                            DocumentFile doc =  OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().get(i);

                            if (doc.getId() == tag) {
                                llFiles.removeViewAt(i);
                                 OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().remove(i);
                                break;
                            }
                        }
                    }
                });
            }
        }

        // Each button carries a tag string so that onClick can tell them apart.
        Button takePhoto = view.findViewById(R.id.b_take_photo);
        takePhoto.setTag(TAKE_PHOTO);
        takePhoto.setOnClickListener(this);

        Button selectPhoto = view.findViewById(R.id.b_select_photo);
        selectPhoto.setTag(SELECT_PHOTO);
        selectPhoto.setOnClickListener(this);

        Button back = view.findViewById(R.id.b_back);
        back.setTag(BACK);
        back.setOnClickListener(this);

        Button continueNext = view.findViewById(R.id.b_continue);
        continueNext.setTag(CONTINUE);
        continueNext.setOnClickListener(this);

        // Permission prompts start only when camera access is missing and the user has not refused
        // it before. The refusal flag is written in onRequestPermissionsResult.
        if(!ApplicationManager.hasPermission(Manifest.permission.CAMERA) && !OnTrackManager.getInstance().getSharedPreferenceBoolean("ACCESS_DEVICE_CAMERA_DENIED")) {

            // The storage request runs inside the camera dialog's accept listener, so the second
            // explanation appears only after the first one is accepted. This fragment asks, so the
            // answers reach onRequestPermissionsResult below.
            Dialogs.getInstance().setListener(accepted -> {
                requestPermissions(new String[] { Manifest.permission.CAMERA }, ACCESS_CAMERA);

                if(!ApplicationManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !OnTrackManager.getInstance().getSharedPreferenceBoolean("GET_DEVICE_PHOTOS_DENIED")) {
                    Dialogs.getInstance().setListener(filesAccepted -> requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE));
                    Dialogs.getInstance().showAcceptDialogWithEvent(getActivity(), getString(R.string.ontrack_says), getString(R.string.permission_files), getString(R.string.accept), false);
                }
            });

            // Shown after the listener is set, so accepting this dialog fires the camera request.
            Dialogs.getInstance().showAcceptDialogWithEvent(getActivity(), getString(R.string.ontrack_says), getString(R.string.permission_camera), getString(R.string.accept), false);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the 0.6 dim is applied here. The viewer code
        // switches between this value and 1.0.
        final Window window  = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.6f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output URI across recreation, because the fragment may be destroyed
        // while the camera activity runs and before its result arrives.
        outState.putParcelable(IMAGE_URI, mImageUri);
    }

    @Override
    public void onClick(View v) {
        // All four buttons get a string tag in onCreateDialog; a click with any other tag does
        // nothing.
        String tag = v.getTag().toString();

        if (tag.equals(BACK)) {
            // Opens the previous step's dialog before dismissing this one.
            Dialogs.getInstance().showTypeBookEntryCommentsDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
            return;
        }

        if (tag.equals(CONTINUE)) {
            // Continue Save
            Dialogs.getInstance().showBookEntryReviewDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
            return;
        }

        if(tag.equals(TAKE_PHOTO)) {
            // Check the Permission.
            if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA)) {
                // Without camera permission, only an explanation is shown and no intent is
                // started.
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says), getString(R.string.permission_camera_denied), getString(R.string.accept), false);
                return;
            }

            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // createTempFile makes an empty file with a unique name made of the prefix, a
                // random number and the suffix. This gives the camera a path that no earlier photo
                // uses.
                File f = createTemporaryFile("picture", ".jpg");
                // Removes the 0byte file.
                f.delete();
                // Takes the media into the URI, a content URI that the camera app may write.
                mImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", f);
                // With EXTRA_OUTPUT set, the camera app writes the full-size photo to this URI
                // instead of returning a thumbnail in the result intent.
                it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                // Lets the camera app write through this app's content URI, which it could not do
                // otherwise.
                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(it, REQUEST_CAMERA);
            } catch (Exception e) {
                // Any failure, such as an authority or path that the FileProvider does not accept,
                // is only printed, and no camera starts.
                e.printStackTrace();
            }
            return;
        }

        if(tag.equals(SELECT_PHOTO)) {
            // Check the permission.
            if(ApplicationManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent it = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                it.setType("image/*");
                // A chooser lets the user pick among the apps that handle the pick. The chosen URI
                // comes back in onActivityResult under SELECT_FILE.
                startActivityForResult(Intent.createChooser(it, getString(R.string.profile_activity_select_file)), SELECT_FILE);
                return;
            }

            Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says), getString(R.string.permission_files_denied), getString(R.string.accept), false);
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results add nothing.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CAMERA) {
                // Tells observers of the URI that the camera has written to it.
                getActivity().getContentResolver().notifyChange(mImageUri, null);

                ContentResolver cr = getActivity().getContentResolver();

                try {
                    // Decodes the full photo that the camera wrote to mImageUri.
                    selectedBitmap = Media.getBitmap(cr, mImageUri);

                    // Resize the Image.
                    if(selectedBitmap.getWidth() > 1000 || selectedBitmap.getHeight() > 1000) {
                        // Caps the longer side at 1000 px and keeps the aspect ratio using integer
                        // division. For example, 4000x3000 becomes 1000x750, 3000x4000 becomes
                        // 750x1000, and a square 2000x2000 takes the portrait branch and becomes
                        // 1000x1000.
                        if(selectedBitmap.getWidth() > selectedBitmap.getHeight()) { // Landscape.
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 1000, (selectedBitmap.getHeight() * 1000) / selectedBitmap.getWidth(), false);
                        } else { // Portrait.
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (selectedBitmap.getWidth() * 1000) / selectedBitmap.getHeight(), 1000, false);
                        }
                    }

                    // Store the Orientation.
                    ExifInterface exif = new ExifInterface(cr.openInputStream(mImageUri));
                    // EXIF is read from a second stream of the same URI, because the decoded
                    // bitmap carries no orientation. A missing tag counts as normal.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Turns the orientation code into clockwise degrees; any code without a
                    // rotation case gives 0.
                    int rotate = exifToDegrees(orientation);
                    Matrix mat = new Matrix();

                    // Rotation is applied after downscaling, so a 1000x750 bitmap turned 90
                    // degrees becomes 750x1000. When rotate is 0, the matrix stays identity.
                    if(orientation != 0) {
                        mat.preRotate(rotate);
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), mat, true);
                    }
                } catch (Exception e) {
                    // A photo that cannot be read adds nothing.
                    e.printStackTrace();
                    return;
                }

                // Builds the row the same way as in onCreateDialog.
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.file_with_remove_view, null);
                final ImageView imageView = v.findViewById(R.id.iv_image);
                imageView.setImageDrawable(new BitmapDrawable(getResources(), selectedBitmap));

                ImageView deleteImage = v.findViewById(R.id.iv_delete_image);
                llFiles.addView(v);
                // The row and the DocumentFile are appended together, so the row's index in
                // llFiles matches the new document's index.
                OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().add(new DocumentFile(selectedBitmap));

                // Opens the same full-screen viewer as the rows built in onCreateDialog.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView image = new ImageView(getActivity());
                        image.setImageDrawable(imageView.getDrawable());

                        final Window window  = getDialog().getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.dimAmount = 1.0f;
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(layoutParams);

                        final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        relativeLayout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        getDialog().addContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
                                final Window win  = getDialog().getWindow();
                                WindowManager.LayoutParams layoutParams = win.getAttributes();
                                layoutParams.dimAmount = 0.6f;
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                win.setAttributes(layoutParams);
                            }
                        });
                    }
                });

                // Tags the delete button with the id of the last document in the list, which is
                // the one just appended.
                deleteImage.setTag(OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().get(OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().size() - 1).getId());
                deleteImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same id lookup as in onCreateDialog: the row and the document
                        // are removed together at the found index.
                        int tag = (int) view.getTag();
                        for (int i = 0; i < OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().size(); i++) {
                            DocumentFile doc = OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().get(i);

                            if (doc.getId() == tag) {
                                llFiles.removeViewAt(i);
                                OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().remove(i);
                                break;
                            }
                        }
                    }
                });
            } else if(requestCode == SELECT_FILE) {
                // URI of the image picked in the gallery or in another chosen app.
                Uri selectedImage = intent.getData();

                try {
                    // A stream that does not decode to a bitmap leaves selectedBitmap null. The
                    // size check then throws, and the catch below adds nothing.
                    selectedBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImage));

                    // Resize the Image.
                    if(selectedBitmap.getWidth() > 1000 || selectedBitmap.getHeight() > 1000) {
                        if(selectedBitmap.getWidth() > selectedBitmap.getHeight()) { // Landscape.
                            // Applies the same 1000 px cap as for camera photos, with the same
                            // worked sizes.
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 1000, (selectedBitmap.getHeight() * 1000) / selectedBitmap.getWidth(), false);
                        } else { // Portrait.
                            selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (selectedBitmap.getWidth() * 1000) / selectedBitmap.getHeight(), 1000, false);
                        }
                    }

                    // Store the Orientation.
                    ExifInterface exif = new ExifInterface(getActivity().getContentResolver().openInputStream(selectedImage));
                    // Orientation comes from a fresh stream of the picked URI, because the first
                    // stream was read through by decoding.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotate = exifToDegrees(orientation);
                    Matrix mat = new Matrix();

                    if(orientation != 0) {
                        mat.preRotate(rotate);
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), mat, true);
                    }

                    // The row, list entry and delete tag follow the camera branch step for step,
                    // including appending the document last.
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.file_with_remove_view, null);
                    final ImageView imageView = v.findViewById(R.id.iv_image);
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), selectedBitmap));

                    ImageView deleteImage = v.findViewById(R.id.iv_delete_image);
                    llFiles.addView(v);
                    OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().add(new DocumentFile(selectedBitmap));

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView image = new ImageView(getActivity());
                            image.setImageDrawable(imageView.getDrawable());

                            final Window window  = getDialog().getWindow();
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            layoutParams.dimAmount = 1.0f;
                            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window.setAttributes(layoutParams);

                            final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                            relativeLayout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            getDialog().addContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                            image.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
                                    final Window win  = getDialog().getWindow();
                                    WindowManager.LayoutParams layoutParams = win.getAttributes();
                                    layoutParams.dimAmount = 0.6f;
                                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                    win.setAttributes(layoutParams);
                                }
                            });
                        }
                    });

                    deleteImage.setTag(OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().get(OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().size() - 1).getId());
                    deleteImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int tag = (int) view.getTag();
                            for (int i = 0; i < OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().size(); i++) {
                                DocumentFile doc = OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().get(i);

                                if (doc.getId() == tag) {
                                    llFiles.removeViewAt(i);
                                    OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles().remove(i);
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure here returns silently, without the stack trace that the camera
                    // branch prints.
                    return;
                }
            }
        }
    }

    /**
     * Create Temporary File.
     */
    private File createTemporaryFile(String prefix, String suffix) throws Exception {
        // Builds the folder path from the external storage root plus /.temp/.
        File tempDir= Environment.getExternalStorageDirectory();
        tempDir = new File(tempDir.getAbsolutePath()+ "/.temp/");

        // mkdirs creates any missing parent folders. Its result is not checked, so a folder that
        // cannot be made surfaces as an IOException from createTempFile.
        if(!tempDir.exists()) {
            tempDir.mkdirs();
        }

        // Creates a new empty file with a unique name between prefix and suffix. The caller
        // deletes the file and keeps only its path.
        return File.createTempFile(prefix, suffix, tempDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Stores whether the first result was a denial, under the key that onCreateDialog checks,
        // so a refused permission is not asked for again on later openings. An empty result, as
        // when the request is interrupted, stores false, and the request will be made again.
        switch(requestCode) {
            case ACCESS_CAMERA:
                OnTrackManager.getInstance().setSharedPreference("ACCESS_DEVICE_CAMERA_DENIED", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;
            case WRITE_EXTERNAL_STORAGE:
                OnTrackManager.getInstance().setSharedPreference("GET_DEVICE_PHOTOS_DENIED", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;
        }
    }

    /**
     * Exif Interface Orientation to Degrees.
     */
    private int exifToDegrees(int orientation) {
        // Maps the three pure rotation codes to clockwise degrees. Normal, undefined and the flip
        // or transpose codes all give 0, so mirrored images are not unmirrored.
        int rotation = 0;

        if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        }

        return rotation;
    }
}
