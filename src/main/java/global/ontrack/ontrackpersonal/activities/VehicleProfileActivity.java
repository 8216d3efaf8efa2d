/*
 * Shows and edits the vehicle held as the selected profile vehicle in the OnTrackManager
 * singleton, and starts its remote shutdown and SMS turn-off/turn-on flows. Every clickable view
 * gets a string tag, and onClick routes on that tag. Alias and speed-limit edits set the inherited
 * changeType before showing an input dialog, and requestUpdateInformation and updateInformation
 * both branch on that field. Photo changes go through onActivityResult, which turns the picture
 * into a Base64 string for UploadImageTask, while updateImage redraws from the vehicle's stored
 * URL. Permission prompts run once in onCreate, and the denial flags they save in shared
 * preferences keep them from repeating.
 */
package global.ontrack.ontrackpersonal.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Permission;
import global.ontrack.ontrackpersonal.entities.TurnOffRequest;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.fragments.InputDialogFragment;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.ChangeAliasTask;
import global.ontrack.ontrackpersonal.tasks.ChangeSpeedLimitTask;
import global.ontrack.ontrackpersonal.tasks.GetTurnOffRequestTask;
import global.ontrack.ontrackpersonal.tasks.UpdateTurnOffRequestTask;
import global.ontrack.ontrackpersonal.tasks.UpdateTurnOnRequestTask;
import global.ontrack.ontrackpersonal.tasks.UploadImageTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.ImageOperations;

public class VehicleProfileActivity extends UpdatableActivity implements View.OnClickListener
{
    /**
     * View tags that onClick compares to pick an action; the two image views share
     * CHANGE_VEHICLE_IMAGE so both open the same photo menu.
     */
    private static final String CHANGE_VEHICLE_IMAGE = "CHANGE_VEHICLE_IMAGE";
    private static final String CHANGE_ALIAS = "CHANGE_ALIAS";
    private static final String CHANGE_SPEED_LIMIT = "CHANGE_SPEED_LIMIT";
    private static final String REMOTE_SHUTDOWN = "REMOTE_SHUTDOWN";
    private static final String REMOTE_TURN_OFF_SMS = "REMOTE_TURN_OFF_SMS";
    private static final String REMOTE_TURN_ON_SMS = "REMOTE_TURN_ON_SMS";

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;

    /**
     * Permission request codes, read only in onRequestPermissionsResult, so reusing the value 1
     * from REQUEST_CAMERA causes no clash.
     */
    private static final int ACCESS_CAMERA = 0;
    private static final int WRITE_EXTERNAL_STORAGE = 1;

    private CircleImageView civVehicleImage;
    private TextView tvAlias;
    private TextView tvSpeedLimit;

    private Button bRemoteTurnOffSms;
    private Button bRemoteTurnOnSms;

    /**
     * Last image taken or picked, kept until it is encoded for upload.
     */
    private Bitmap selectedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_profile);

        loadActionBar();
        loadActivity();

        // The explanation dialog shows only while camera permission is missing and the user has
        // not yet denied it. Its listener is registered on the shared Dialogs instance before the
        // dialog is shown.
        if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA) && !OnTrackManager.getInstance().getSharedPreferenceBoolean("ACCESS_DEVICE_CAMERA_DENIED"))
        {
            Dialogs.getInstance().setListener(confirmed ->
            {
                // Accepting the camera dialog requests the permission, then may chain a second
                // explanation dialog for storage under the same saved-denial rule.
                ActivityCompat.requestPermissions(VehicleProfileActivity.this, new String[] {Manifest.permission.CAMERA }, ACCESS_CAMERA);

                if (!ApplicationManager.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !OnTrackManager.getInstance().getSharedPreferenceBoolean("GET_DEVICE_PHOTOS_DENIED"))
                {
                    // This replaces the shared listener while the first dialog's callback is still
                    // running, so the storage dialog's accept fires the storage request instead of
                    // the camera one.
                    Dialogs.getInstance().setListener(accepted -> ActivityCompat.requestPermissions(VehicleProfileActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE));

                    Dialogs.getInstance().showAcceptDialogWithEvent(VehicleProfileActivity.this, getString(R.string.ontrack_says), getString(R.string.permission_files), getString(R.string.accept), false);
                }
            });

            Dialogs.getInstance().showAcceptDialogWithEvent(VehicleProfileActivity.this, getString(R.string.ontrack_says), getString(R.string.permission_camera), getString(R.string.accept), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home item is the up arrow enabled in loadActionBar, and it behaves like the back
            // key.
            case android.R.id.home:
            {
                onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Allows load the action bar style
     */
    private void loadActionBar()
    {
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Allows load the activity properties
     */
    private void loadActivity()
    {
        // Every view below is filled from this vehicle, so a profile vehicle must already be
        // selected before the activity starts.
        Vehicle vehicle = OnTrackManager.getInstance().getSelectedProfileVehicle();

        civVehicleImage = findViewById(R.id.civ_vehicle_image);
        civVehicleImage.setTag(CHANGE_VEHICLE_IMAGE);
        civVehicleImage.setOnClickListener(this);

        // A non-empty image URL is loaded asynchronously by ImageLoader; otherwise the bundled
        // default drawable is shown.
        if (!vehicle.getImageURL().equals(""))
            ImageLoader.getInstance().displayImage(vehicle.getImageURL(), civVehicleImage);
        else
            civVehicleImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_vehicle));

        CircleImageView editVehicleImage = findViewById(R.id.civ_edit_vehicle_image);
        editVehicleImage.setTag(CHANGE_VEHICLE_IMAGE);
        editVehicleImage.setOnClickListener(this);

        TextView tvPlate = findViewById(R.id.tv_plate);
        tvPlate.setText(vehicle.getPlate());

        tvAlias = findViewById(R.id.tv_alias);
        tvAlias.setText(vehicle.getAlias());

        TextView tvAliasLabel = findViewById(R.id.tv_alias_label);
        tvAliasLabel.setTag(CHANGE_ALIAS);
        tvAliasLabel.setOnClickListener(this);

        tvSpeedLimit = findViewById(R.id.tv_speed_limit);
        // The integer maximum speed is shown with a unit suffix, e.g. 90 becomes "90 km/h";
        // updateInformation keeps the same format.
        String speedLimit = vehicle.getTrackingDevice().getMaxSpeed() + " km/h";
        tvSpeedLimit.setText(speedLimit);

        TextView tvSpeedLimitLabel = findViewById(R.id.tv_speed_limit_label);
        tvSpeedLimitLabel.setTag(CHANGE_SPEED_LIMIT);
        tvSpeedLimitLabel.setOnClickListener(this);

        Button bRemoteShutdown = findViewById(R.id.b_remote_shutdown);
        bRemoteShutdown.setTag(REMOTE_SHUTDOWN);
        bRemoteShutdown.setOnClickListener(this);
        // The shutdown button shows only when the vehicle reports a turn-off device installed.
        bRemoteShutdown.setVisibility(vehicle.isTurnOffInstalled() ? View.VISIBLE : View.GONE);

        // Coordinators see the values but cannot edit them: the image loses its click listener and
        // the edit badge and both editable labels are hidden, while the shutdown and SMS buttons
        // stay.
        if (OnTrackManager.getInstance().getUser().isCoordinator())
        {
            civVehicleImage.setOnClickListener(null);
            editVehicleImage.setVisibility(View.GONE);
            tvAliasLabel.setVisibility(View.GONE);
            tvSpeedLimitLabel.setVisibility(View.GONE);
        }

        // The SMS buttons exist only for vehicles whose remote turn-off is done by SMS.
        bRemoteTurnOffSms = findViewById(R.id.b_remote_turn_off_sms);
        bRemoteTurnOffSms.setTag(REMOTE_TURN_OFF_SMS);
        bRemoteTurnOffSms.setOnClickListener(this);
        bRemoteTurnOffSms.setVisibility(vehicle.isSmsRemoteOff() ? View.VISIBLE : View.GONE);

        bRemoteTurnOnSms = findViewById(R.id.b_remote_turn_on_sms);
        bRemoteTurnOnSms.setTag(REMOTE_TURN_ON_SMS);
        bRemoteTurnOnSms.setOnClickListener(this);
        bRemoteTurnOnSms.setVisibility(vehicle.isSmsRemoteOff() ? View.VISIBLE : View.GONE);
    }

    public void manageRemoteShutdown()
    {
        // Reads the remote-shutdown selection, which onClick sets to this profile vehicle before
        // fetching the current request. The SMS checks below read the profile vehicle instead.
        TurnOffRequest turnOffRequest = OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getTurnOffRequest();

        // Turns the current request into a state. No request opens RemoteShutdownActivity, a
        // request with no turn-off date is a pending turn-off, a turn-off date without a turn-on
        // request date opens RequestTurnOnActivity, and both dates mean a pending turn-on.
        if (turnOffRequest != null)
        {
            if (turnOffRequest.getTurnOffDate() == null)
            {
                // Vehicles not switched by SMS can only be told the request awaits confirmation.
                // SMS vehicles get a yes/no dialog where the user confirms the action.
                if (!OnTrackManager.getInstance().getSelectedProfileVehicle().isSmsRemoteOff())
                    Dialogs.getInstance().showAcceptDialog(VehicleProfileActivity.this, getString(R.string.ontrack_says), getString(R.string.remote_shutdown_activity_pending_confirmation), getString(R.string.accept), false);
                else
                {
                    Dialogs.getInstance().setListener(value ->
                    {
                        if (value)
                            new UpdateTurnOffRequestTask(VehicleProfileActivity.this).execute("ws/api/web/v1/turnoff-request/confirm-turnoff-request", "id", String.valueOf(turnOffRequest.getId()));
                    });

                    Dialogs.getInstance().showAcceptCancelDialog(VehicleProfileActivity.this, getString(R.string.remote_shutdown_activity_pending_confirmation_title), getString(R.string.remote_shutdown_activity_pending_confirmation_turn_off), getString(R.string.yes), getString(R.string.no), false);
                }
            }
            else
            {
                // The turn-off is done but no turn-on has been requested yet, so the user is sent
                // to request one.
                if (turnOffRequest.getRequestTurnOnDate() == null)
                    startActivity(new Intent(VehicleProfileActivity.this, RequestTurnOnActivity.class));
                else
                {
                    if (!OnTrackManager.getInstance().getSelectedProfileVehicle().isSmsRemoteOff())
                        Dialogs.getInstance().showAcceptDialog(VehicleProfileActivity.this, getString(R.string.ontrack_says), getString(R.string.remote_shutdown_activity_pending_confirmation), getString(R.string.accept), false);
                    else
                    {
                        Dialogs.getInstance().setListener(value ->
                        {
                            if (value)
                                new UpdateTurnOnRequestTask(VehicleProfileActivity.this).execute("ws/api/web/v1/turnoff-request/confirm-turnon-request", "id", String.valueOf(turnOffRequest.getId()));
                        });

                        Dialogs.getInstance().showAcceptCancelDialog(VehicleProfileActivity.this, getString(R.string.remote_shutdown_activity_pending_confirmation_title), getString(R.string.remote_shutdown_activity_pending_confirmation_turn_on), getString(R.string.yes), getString(R.string.no), false);
                    }
                }
            }
        }
        else
            startActivity(new Intent(VehicleProfileActivity.this, RemoteShutdownActivity.class));
    }

    /**
     * Manager the on click event
     *
     * @param view from where the event was generated
     */
    @Override
    public void onClick(View view)
    {
        // Calls toString on the tag, so each view registered with this listener must carry one of
        // the tag constants.
        String tag = view.getTag().toString();

        if (tag.equals(CHANGE_VEHICLE_IMAGE))
        {
            // Without camera permission the photo menu never opens, even for picking from the
            // gallery; only a message is shown.
            if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA))
            {
                Dialogs.getInstance().showAcceptDialog(VehicleProfileActivity.this, getString(R.string.ontrack_says), getString(R.string.permission_camera_files_denied), getString(R.string.accept), false);
                return;
            }

            if (ApplicationManager.hasPermission(Manifest.permission.CAMERA))
            {
                // Menu entries are resource strings, and the click handler finds the chosen action
                // by comparing the picked text against them.
                final CharSequence[] items = {getString(R.string.profile_activity_take_photo), getString(R.string.profile_activity_select_photo), getString(R.string.cancel)};

                AlertDialog.Builder builder = new AlertDialog.Builder(VehicleProfileActivity.this);
                builder.setTitle(getString(R.string.profile_activity_change_photo));

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (items[item].equals(getString(R.string.profile_activity_take_photo)))
                        {
                            // With no output URI this capture intent returns a small bitmap in the
                            // result's "data" extra, which onActivityResult reads.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                        else if (items[item].equals(getString(R.string.profile_activity_select_photo)))
                        {
                            // Gallery pick limited to images. The chooser title comes from
                            // resources, and the result returns under SELECT_FILE.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");

                            startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_activity_select_file)), SELECT_FILE);
                        }
                        else
                            dialog.dismiss();
                    }
                });

                builder.show();
            }
            else if (!ApplicationManager.hasPermission(Manifest.permission.CAMERA))
            {
                final CharSequence[] items = {getString(R.string.profile_activity_select_photo), getString(R.string.cancel)};

                AlertDialog.Builder builder = new AlertDialog.Builder(VehicleProfileActivity.this);
                builder.setTitle(getString(R.string.profile_activity_change_photo));

                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (items[item].equals(getString(R.string.profile_activity_select_photo)))
                        {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");

                            startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_activity_select_file)), SELECT_FILE);
                        }
                        else
                            dialog.dismiss();
                    }
                });

                builder.show();
            }
        }
        else if(tag.equals(CHANGE_ALIAS))
        {
            // changeType must be set before the dialog opens, because the later update callbacks
            // branch on it.
            changeType = UpdatableActivity.CHANGE_ALIAS;
            Dialogs.getInstance().showInputDialog(VehicleProfileActivity.this, getString(R.string.vehicle_profile_activity_change_alias), getString(R.string.vehicle_profile_activity_change_alias_hint), getString(R.string.vehicle_profile_activity_change), InputDialogFragment.TEXT);
        }
        else if(tag.equals(CHANGE_SPEED_LIMIT))
        {
            changeType = UpdatableActivity.CHANGE_SPEED_LIMIT;
            // NUMERIC input suits the later Integer.parseInt in updateInformation.
            Dialogs.getInstance().showInputDialog(VehicleProfileActivity.this, getString(R.string.vehicle_profile_activity_change_speed_limit), getString(R.string.vehicle_profile_activity_change_speed_limit_hint), getString(R.string.vehicle_profile_activity_change), InputDialogFragment.NUMERIC);
        }
        else if (tag.equals(REMOTE_SHUTDOWN))
        {
            // Copies this vehicle into the remote-shutdown selection so the request lookup and
            // manageRemoteShutdown work on it.
            OnTrackManager.getInstance().setSelectedRemoteShutdownVehicle(OnTrackManager.getInstance().getSelectedProfileVehicle());

            // Needs the PE_RESH permission. The current request is looked up by plate; without it
            // a "not granted" message is shown.
            if (OnTrackManager.getInstance().hasPermission(Permission.PermissionType.PE_RESH))
                new GetTurnOffRequestTask(VehicleProfileActivity.this).execute("ws/api/web/v1/turnoff-request/current-turnoff-request", "plate", OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getPlate());
            else
                Dialogs.getInstance().showAcceptDialog(VehicleProfileActivity.this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
        }
        else if (tag.equals(REMOTE_TURN_OFF_SMS))
            startActivity(new Intent(VehicleProfileActivity.this, RemoteSMSTurnOffActivity.class));
        else if (tag.equals(REMOTE_TURN_ON_SMS))
            startActivity(new Intent(VehicleProfileActivity.this, RemoteSMSTurnOnActivity.class));
    }

    /**
     * Send a ws request to update in the OnTrack server
     *
     * @param information entered by the user
     */
    @Override
    public void requestUpdateInformation(String information)
    {
        // Any changeType other than CHANGE_ALIAS is treated as a speed-limit change.
        if (changeType == UpdatableActivity.CHANGE_ALIAS)
            new ChangeAliasTask(VehicleProfileActivity.this, information).execute("ws/api/web/v1/vehicle/" + OnTrackManager.getInstance().getSelectedProfileVehicle().getPlate(), "alias", information);
        else
            new ChangeSpeedLimitTask(VehicleProfileActivity.this, information).execute("ws/api/web/v1/device/" + OnTrackManager.getInstance().getSelectedProfileVehicle().getTrackingDevice().getImei(), "max_speed", information);
    }

    /**
     * Update the information in the activity
     *
     * @param information entered by the user
     */
    @Override
    public void updateInformation(String information)
    {
        // Updates both the shared vehicle object and the label, so other screens reading the
        // selected vehicle see the new value.
        if (changeType == UpdatableActivity.CHANGE_ALIAS)
        {
            OnTrackManager.getInstance().getSelectedProfileVehicle().setAlias(information);
            tvAlias.setText(information);
        }
        else
        {
            // information must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException otherwise. For example "80" stores 80 and shows "80 km/h".
            OnTrackManager.getInstance().getSelectedProfileVehicle().getTrackingDevice().setMaxSpeed(Integer.parseInt(information));
            tvSpeedLimit.setText(information + " km/h");
        }
    }

    /**
     * Set the new photo or take photo in the vehicle
     *
     * @param requestCode type of destination of the photo
     * @param resultCode  if the result was correct
     * @param data        the Intent in where the result was generated
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passed to the base class first so results still reach any fragments hosted by this
        // activity.
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers end here with no change.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CAMERA)
            {
                // Uses the capture thumbnail bitmap. The upload passes the endpoint path, then
                // target=vehicle, the plate and the Base64 image as name/value pairs.
                selectedBitmap = (Bitmap) data.getExtras().get("data");

                new UploadImageTask(VehicleProfileActivity.this).execute("ws/api/web/v1/w-s-profile/upload-image", "target", "vehicle", "plate", OnTrackManager.getInstance().getSelectedProfileVehicle().getPlate(), "image", ImageOperations.bitmapToBase64(selectedBitmap));
            }
            else if (requestCode == SELECT_FILE)
            {
                // Resolves the picked content URI to a path so the next step can tell a local file
                // from a remote URL.
                String selectedImagePath = ImageOperations.getPath(data.getData(), VehicleProfileActivity.this);

                try
                {
                    // Local images are decoded from the URI; otherwise the path is treated as a
                    // URL and fetched into a bitmap.
                    if (ImageOperations.imageIsLocalResource(selectedImagePath))
                        selectedBitmap = ApplicationManager.getBitmapFromUri(data.getData(), selectedImagePath);
                    else
                        selectedBitmap = ImageOperations.bitmapFromUrl(selectedImagePath);

                    new UploadImageTask(VehicleProfileActivity.this).execute("ws/api/web/v1/w-s-profile/upload-image", "target", "vehicle", "plate", OnTrackManager.getInstance().getSelectedProfileVehicle().getPlate(), "image", ImageOperations.bitmapToBase64(selectedBitmap));
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    public void updateImage()
    {
        // Redraws from whatever image URL the selected vehicle holds now, so that URL must already
        // be updated before this is called.
        ImageLoader.getInstance().displayImage(OnTrackManager.getInstance().getSelectedProfileVehicle().getImageURL(), civVehicleImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case ACCESS_CAMERA:
            {
                // Stores true only for a non-empty result whose first entry is denied. An empty
                // result, as when the request is interrupted, stores false, so onCreate asks again
                // next time.
                OnTrackManager.getInstance().setSharedPreference("ACCESS_DEVICE_CAMERA_DENIED", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;
            }
            case WRITE_EXTERNAL_STORAGE:
            {
                // Same rule for storage; this flag controls whether onCreate offers the
                // photo-access dialog.
                OnTrackManager.getInstance().setSharedPreference("GET_DEVICE_PHOTOS_DENIED", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
                break;
            }
        }
    }
}
