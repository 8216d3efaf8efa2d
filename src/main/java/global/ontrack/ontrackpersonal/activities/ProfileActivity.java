/*
 * User profile screen with two tabs, one for personal data and one for the user's vehicles, plus
 * edits for the photo, user name and mobile phone. Name and phone edits share one path. onClick
 * stores which field is changing in the inherited changeType and opens an input dialog.
 * requestUpdateInformation starts the matching server task, and updateInformation writes the
 * accepted value to shared preferences or the User and to the screen. A new photo comes from the
 * camera or the gallery through onActivityResult and is encoded to Base64 and uploaded. Camera and
 * storage denials are stored in shared preferences so the first-run request dialogs are not
 * repeated.
 */
package global.ontrack.ontrackpersonal.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.ProfileVehiclesAdapter;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.fragments.InputDialogFragment;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.ChangeMobilePhoneTask;
import global.ontrack.ontrackpersonal.tasks.ChangeUserNameTask;
import global.ontrack.ontrackpersonal.tasks.UploadImageTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.ImageOperations;

public class ProfileActivity extends UpdatableActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * View tags dispatched by onClick. The two tab layouts, the two photo views and the two edit
     * labels each carry one.
     */
    private final static String PROFILE = "PROFILE";
    private final static String VEHICLES = "VEHICLES";
    private final static String CHANGE_USER_IMAGE = "CHANGE_USER_IMAGE";
    private final static String CHANGE_USER_NAME = "CHANGE_USER_NAME";
    private final static String CHANGE_MOBILE_PHONE = "CHANGE_MOBILE_PHONE";
    /**
     * These request codes tag the permission requests. WRITE_EXTERNAL_STORAGE (1) is also the
     * activity request code for a camera capture, while 2 marks a gallery pick.
     */
    private static final int ACCESS_CAMERA = 0;
    private static final int WRITE_EXTERNAL_STORAGE = 1;

    private ImageView ivProfile;
    private TextView tvProfile;
    private LinearLayout llProfile;
    private CircleImageView civUserImage;
    private TextView tvMobilePhone;
    /**
     * Holds the last captured or picked image so it can be encoded for upload.
     */
    private Bitmap selectedBitmap;

    private ImageView ivVehicles;
    private TextView tvVehicles;
    private ListView lvVehicles;

    private TextView tvUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        loadActionBar();
        loadActivity();

        if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA))
        {
            // A stored true flag means the user denied the camera before, so the explanation
            // dialog is not shown again. The flag is written in onRequestPermissionsResult.
            if (!OnTrackManager.getInstance().getSharedPreferenceBoolean("ACCESS_DEVICE_CAMERA_DENIED")) {
                Dialogs.getInstance().setListener((view) -> {
                    // requestPermissions returns at once, so the storage explanation below opens
                    // without waiting for the camera answer.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ACCESS_CAMERA);

                    if (!ApplicationManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (!OnTrackManager.getInstance().getSharedPreferenceBoolean("GET_DEVICE_PHOTOS_DENIED")) {
                            // Replaces the shared Dialogs listener, so accepting the second dialog
                            // asks for storage access instead of repeating the camera request.
                            Dialogs.getInstance().setListener((v) -> {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                            });
                            Dialogs.getInstance().showAcceptDialogWithEvent(this, getString(R.string.ontrack_says), getString(R.string.permission_files), getString(R.string.accept), false);
                        }
                    }
                });
                // The outer listener was registered just above, so accepting this first dialog
                // runs the camera request and the storage check.
                Dialogs.getInstance().showAcceptDialogWithEvent(this, getString(R.string.ontrack_says), getString(R.string.permission_camera), getString(R.string.accept), false);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((ProfileVehiclesAdapter) lvVehicles.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadActionBar()
    {
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadActivity()
    {
        LinearLayout llTabProfile = findViewById(R.id.ll_tab_profile);
        llTabProfile.setTag(PROFILE);
        llTabProfile.setOnClickListener(this);

        LinearLayout llTabVehicles = findViewById(R.id.ll_tab_vehicles);
        llTabVehicles.setTag(VEHICLES);
        llTabVehicles.setOnClickListener(this);

        ivProfile = findViewById(R.id.iv_profile);
        tvProfile = findViewById(R.id.tv_profile);
        llProfile = findViewById(R.id.ll_profile);

        ivVehicles = findViewById(R.id.iv_vehicles);
        tvVehicles = findViewById(R.id.tv_vehicles);

        lvVehicles = findViewById(R.id.lv_vehicles);
        // The list is built over the user's vehicles from the singleton; tapping one opens the
        // vehicle profile through onItemClick.
        lvVehicles.setAdapter(new ProfileVehiclesAdapter(this, OnTrackManager.getInstance().getUser().getVehicles()));
        lvVehicles.setOnItemClickListener(this);

        User user = OnTrackManager.getInstance().getUser();

        civUserImage = findViewById(R.id.civ_user_image);
        civUserImage.setTag(CHANGE_USER_IMAGE);
        civUserImage.setOnClickListener(this);

        // An empty image URL means there is no photo, so the bundled default picture is shown
        // instead of loading one.
        if (!user.getImageURL().equals(""))
        {
            ImageLoader.getInstance().displayImage(user.getImageURL(), civUserImage);
        }
        else
        {
            civUserImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_user));
        }

        // The edit badge has the same CHANGE_USER_IMAGE tag, so tapping either the photo or the
        // badge opens the same chooser.
        CircleImageView civEditUserImage = findViewById(R.id.civ_edit_user_image);
        civEditUserImage.setTag(CHANGE_USER_IMAGE);
        civEditUserImage.setOnClickListener(this);

        TextView tvFirstName = findViewById(R.id.tv_first_name);
        tvFirstName.setText(user.getFirstName());

        TextView tvLastName = findViewById(R.id.tv_last_name);
        tvLastName.setText(user.getLastName());

        tvUserName = findViewById(R.id.tv_user_name);
        // The name shown is the login stored under USER_LOGIN, the same key updateInformation
        // rewrites after a successful change.
        tvUserName.setText(OnTrackManager.getInstance().getSharedPreference("USER_LOGIN"));

        TextView tvUserNameLabel = findViewById(R.id.tv_user_name_label);
        tvUserNameLabel.setTag(CHANGE_USER_NAME);
        tvUserNameLabel.setOnClickListener(this);

        tvMobilePhone = findViewById(R.id.tv_mobile_phone);
        tvMobilePhone.setText(user.getMobilePhone());

        TextView tvMobilePhoneLabel = findViewById(R.id.tv_mobile_phone_label);
        tvMobilePhoneLabel.setTag(CHANGE_MOBILE_PHONE);
        tvMobilePhoneLabel.setOnClickListener(this);

        // Coordinators get both edit labels hidden, so they cannot start a name or phone change
        // from this screen.
        if (OnTrackManager.getInstance().getUser().isCoordinator())
        {
            tvUserNameLabel.setVisibility(View.GONE);
            tvMobilePhoneLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Every view wired to this listener gets a tag in loadActivity, so the tag is never null
        // here.
        String tag = view.getTag().toString();
        if (tag.equals(PROFILE))
        {
            // One tab is active at a time. enableTab tints its icon and label with colorSecondary
            // and shows its content; disableTab tints the other with colorOnTitle and hides it.
            // Tapping VEHICLES, for example, hides llProfile and shows lvVehicles.
            enableTab(ivProfile, tvProfile, llProfile);
            disableTab(ivVehicles, tvVehicles, lvVehicles);
        }
        else if (tag.equals(VEHICLES))
        {
            disableTab(ivProfile, tvProfile, llProfile);
            enableTab(ivVehicles, tvVehicles, lvVehicles);
        }
        else if (tag.equals(CHANGE_USER_IMAGE))
        {
            // Without camera permission the user only sees the denial message, and the chooser
            // does not open.
            if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA))
            {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_camera_files_denied), getString(R.string.accept), false);
                return;
            }

            if (ApplicationManager.hasPermission(Manifest.permission.CAMERA))
            {
                // The click handler matches options by their text, so these labels must stay
                // distinct strings.
                final CharSequence[] items = {
                        getString(R.string.profile_activity_take_photo),
                        getString(R.string.profile_activity_select_photo),
                        getString(R.string.cancel)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.profile_activity_change_photo));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals(getString(R.string.profile_activity_take_photo))) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Without an output URI, the camera returns only a small bitmap in the
                            // result extras, which onActivityResult reads under the data key.
                            startActivityForResult(takePictureIntent, WRITE_EXTERNAL_STORAGE);
                        } else if (items[item].equals(getString(R.string.profile_activity_select_photo))) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Request code 2 sends the picked content URI to the gallery branch of
                            // onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_activity_select_file)), 2);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
            else if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA))
            {
                final CharSequence[] items = {
                        getString(R.string.profile_activity_select_photo),
                        getString(R.string.cancel)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.profile_activity_change_photo));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals(getString(R.string.profile_activity_select_photo))) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_activity_select_file)), 2);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
        else if (tag.equals(CHANGE_USER_NAME))
        {
            // changeType is inherited state that requestUpdateInformation and updateInformation
            // read later to tell a name change from a phone change, so it is set before the dialog
            // opens.
            changeType = UpdatableActivity.CHANGE_USER_NAME;
            // The name input uses the MAIL type, matching the change-email endpoint that the name
            // change calls.
            Dialogs.getInstance().showInputDialog(this, getString(R.string.profile_activity_change_user_name), getString(R.string.profile_activity_change_user_name_hint), getString(R.string.profile_activity_change), InputDialogFragment.MAIL);
        }
        else if (tag.equals(CHANGE_MOBILE_PHONE))
        {
            changeType = UpdatableActivity.CHANGE_MOBILE_PHONE;
            Dialogs.getInstance().showInputDialog(this, getString(R.string.profile_activity_change_mobile_phone), getString(R.string.profile_activity_change_mobile_phone_hint), getString(R.string.profile_activity_change), InputDialogFragment.NUMERIC);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The chosen vehicle is handed over through the singleton's selected profile vehicle, not
        // through Intent extras.
        Vehicle vehicle = (Vehicle) adapterView.getItemAtPosition(position);

        OnTrackManager.getInstance().setSelectedProfileVehicle(vehicle);
        startActivity(new Intent(this, VehicleProfileActivity.class));
    }

    @Override
    public void requestUpdateInformation(String information)
    {
        // Any changeType other than CHANGE_USER_NAME is handled as a phone change.
        if (changeType == UpdatableActivity.CHANGE_USER_NAME)
        {
            // Task arguments are the endpoint followed by key and value pairs. The new value is
            // also given to the task constructor.
            new ChangeUserNameTask(this, information).execute("ws/api/web/v1/personal-driver/change-email", "new_email", information);
        }
        else
        {
            // The endpoint path ends with the user's id, so the request targets that person's
            // record.
            new ChangeMobilePhoneTask(this, information).execute("ws/api/web/v1/person/" + OnTrackManager.getInstance().getUser().getId(), "mobile_phone", information);
        }
    }

    @Override
    public void updateInformation(String information)
    {
        // Applies a confirmed change locally. The name is kept only in shared preferences and the
        // phone in the cached User, and each updates its text view.
        if (changeType == UpdatableActivity.CHANGE_USER_NAME)
        {
            OnTrackManager.getInstance().setSharedPreference("USER_LOGIN", information);
            tvUserName.setText(information);
        }
        else
        {
            OnTrackManager.getInstance().getUser().setMobilePhone(information);
            tvMobilePhone.setText(information);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns a different result code and leaves the photo
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == WRITE_EXTERNAL_STORAGE) {
                // The camera thumbnail arrives as the data extra of the result Intent.
                selectedBitmap = (Bitmap) data.getExtras().get("data");
                // Upload arguments follow the endpoint as key and value pairs: target is person,
                // id_person is the user's id, and image is the Base64 bitmap.
                new UploadImageTask(this).execute("ws/api/web/v1/w-s-profile/upload-image", "target", "person", "id_person", OnTrackManager.getInstance().getUser().getId(), "image", ImageOperations.bitmapToBase64(selectedBitmap));
            } else if (requestCode == 2) {
                // The content URI is turned into a path first. A local file is decoded through
                // ApplicationManager, and anything else is fetched as a URL.
                String fileName = ImageOperations.getPath(data.getData(), this);
                // An exception anywhere in this block, whether loading or encoding, ends the
                // branch before the upload and shows no message.
                try {
                    if (ImageOperations.imageIsLocalResource(fileName))
                    {
                        selectedBitmap = ApplicationManager.getBitmapFromUri(data.getData(), fileName);
                    }
                    else
                    {
                        selectedBitmap = ImageOperations.bitmapFromUrl(fileName);
                    }
                    new UploadImageTask(this).execute("ws/api/web/v1/w-s-profile/upload-image", "target", "person", "id_person", OnTrackManager.getInstance().getUser().getId(), "image", ImageOperations.bitmapToBase64(selectedBitmap));
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Reads the URL from the cached User, so that URL must already point to the new photo for the
     * change to show.
     */
    public void updateImage()
    {
        ImageLoader.getInstance().displayImage(OnTrackManager.getInstance().getUser().getImageURL(), civUserImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case ACCESS_CAMERA:
                // The flag is true only when a result exists and the first one is a denial. An
                // interrupted request with empty results stores false, so the explanation can
                // appear again next time.
                OnTrackManager.getInstance().setSharedPreference("ACCESS_DEVICE_CAMERA_DENIED", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;

            case WRITE_EXTERNAL_STORAGE:
                OnTrackManager.getInstance().setSharedPreference("GET_DEVICE_PHOTOS_DENIED", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;
        }
    }

    private void enableTab(ImageView iv, TextView tv, View v)
    {
        ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorSecondary)));
        tv.setTextColor(ContextCompat.getColor(this, R.color.colorSecondary));
        v.setVisibility(View.VISIBLE);
    }

    private void disableTab(ImageView iv, TextView tv, View v)
    {
        ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorOnTitle)));
        tv.setTextColor(ContextCompat.getColor(this, R.color.colorOnTitle));
        // INVISIBLE rather than GONE keeps the hidden tab's space, so switching tabs does not
        // shift the layout.
        v.setVisibility(View.INVISIBLE);
    }
}
