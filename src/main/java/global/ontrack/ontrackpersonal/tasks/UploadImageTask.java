/*
 * Uploads an image with a POST in the background and applies the returned image path to either a
 * vehicle profile or the user profile. onPreExecute shows a loading dialog. doInBackground calls
 * WebServicesManager.executeTask with the POST method. onPostExecute dismisses the dialog and
 * branches on the HTTP status. On 201 it reads the path from the response, stores it on the
 * OnTrackManager model and asks the hosting screen to refresh its picture. The context passed in
 * is cast to a screen type, so it has to be a VehicleProfileActivity or a ProfileActivity.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.ProfileActivity;
import global.ontrack.ontrackpersonal.activities.VehicleProfileActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageTask extends AsyncTask<String, Void, Pair<Integer, String>>
{
    private Context context;
    private LoadingDialogFragment progressDialog;

    public UploadImageTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params)
    {
        // Called on a worker thread; the params go to executeTask as given.
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result)
    {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        // When executeTask returns null no dialog follows, so the upload outcome is not shown.
        if (result != null)
        {
            try
            {
                int status = result.first;
                // Parsing happens before the status check, so a non-JSON body on 201 falls into
                // the JSON error dialog and no image is updated.
                JSONObject data = new JSONObject(result.second);
                switch (status)
                {
                    case 201:
                    {
                        // JSONManager.getImagePath extracts the stored image path from the 201
                        // response body.
                        String fileName = JSONManager.getImagePath(data);
                        // The context's type picks the model to update. A VehicleProfileActivity
                        // updates the selected profile vehicle. Any other context is treated as a
                        // ProfileActivity and updates the current user.
                        if (context instanceof VehicleProfileActivity)
                        {
                            OnTrackManager.getInstance().getSelectedProfileVehicle().setImageURL(fileName);
                            ((VehicleProfileActivity) context).updateImage();
                        }
                        else
                        {
                            OnTrackManager.getInstance().getUser().setImageURL(fileName);
                            ((ProfileActivity) context).updateImage();
                        }
                        // The confirmation is shown only after the model and the on-screen image
                        // have been updated.
                        Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ontrack_says),
                                context.getString(R.string.profile_activity_photo_uploaded_message), context.getString(R.string.accept), false);
                    }
                    break;
                    case 422:
                    {
                        Dialogs.getInstance().showHTTPError(context, data);
                    }
                    break;
                    // Other statuses, such as 400 or 500, leave the screen unchanged with no
                    // message.
                    case 401:
                    {
                        OnTrackManager.getInstance().invalidSession(context);
                    }
                    break;
                }
            }
            catch (JSONException e)
            {
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
