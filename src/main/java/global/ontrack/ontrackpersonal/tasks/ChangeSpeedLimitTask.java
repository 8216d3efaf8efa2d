/*
 * Sends a speed limit change as a PUT through WebServicesManager while a loading dialog is shown.
 * On 200, the constructor's speed limit string goes to the activity's updateInformation. A 400,
 * 422 or 418 shows the server error, a 401 invalidates the session, and anything else only
 * dismisses the loading dialog.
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

public class ChangeSpeedLimitTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Handed back to the activity on success as given. It is never parsed or checked here.
     */
    private String speedLimit;
    private LoadingDialogFragment progressDialog;

    public ChangeSpeedLimitTask(Context context, String speedLimit) {

        this.context = context;
        this.speedLimit = speedLimit;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // Background request: the parameters of execute pass straight through to executeTask as a
        // PUT.
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (result != null) {

            try {

                int code = result.first;
                // Parsing precedes the status checks, so a non-JSON body shows the JSON error
                // dialog even when the status is 200.
                JSONObject jsonObject = new JSONObject(result.second);

                // The cast in this branch needs the context to be an UpdatableActivity.
                if(code == 200) {

                    ((UpdatableActivity) context).updateInformation(speedLimit);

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
