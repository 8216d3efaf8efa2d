/*
 * Sends a mileage change as a PUT through WebServicesManager while a loading dialog is shown. A
 * 200 hands the constructor's mileage string to the activity's updateInformation. A 400, 422 or
 * 418 displays the server's error, and a 401 invalidates the session. Any other status, or a null
 * result, only closes the loading dialog.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.UpdatableActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMileageTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Passed to updateInformation on success as given. The server response is not used for it.
     */
    private String mileage;
    private LoadingDialogFragment progressDialog;

    public ChangeMileageTask(Context context, String mileage) {

        this.context = context;
        this.mileage = mileage;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // The PUT runs on a background thread, with the parameters of execute passed through
        // unchanged.
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (result != null) {

            try {

                int code = result.first;
                // A non-JSON body throws here and falls to the catch below, whatever the status.
                JSONObject jsonObject = new JSONObject(result.second);

                // The success branch casts the context, so it must be an UpdatableActivity.
                if(code == 200) {

                    ((UpdatableActivity) context).updateInformation(mileage);

                } else if(code == 400 || code == 422 || code == 418) {

                    Dialogs.getInstance().showHTTPError(context, jsonObject);

                } else if(code == 401) {

                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {

                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
