/*
 * Sends a DELETE for a maintenance alarm. On 204 it removes the alarm held in OnTrackManager from
 * the current vehicle's alarms, clears that reference, closes the dialog and has
 * VehicleMaintenanceActivity reload its alarms. A loading dialog is shown in onPreExecute and
 * dismissed first in onPostExecute. A 422 shows the server's error, a 401 ends the session, and
 * any other status or a null response shows nothing.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.VehicleMaintenanceActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class DeleteAlarmTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be a VehicleMaintenanceActivity, because the success branch casts it to reload the
     * alarms.
     */
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Set in onPreExecute and dismissed on every path in onPostExecute.
     */
    private LoadingDialogFragment progressDialog;

    public DeleteAlarmTask (Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute () {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "DELETE", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (response != null) {
            try {
                int statusCode = response.first;
                // Parsing comes before the status check, so the 204 branch runs only if the body
                // parses as JSON; otherwise the JSON error dialog appears and the alarm stays in
                // the list.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_NO_CONTENT) {
                    // The alarm removed is the one stored in OnTrackManager, so that reference
                    // must stay unchanged while the request is in flight.
                    DeviceSessionManager.getInstance().getCurrentVehicle().getAlarms().remove(OnTrackManager.getInstance().getCurrentMaintenanceAlarm());
                    // Cleared only after removal, since the removal needs the reference.
                    OnTrackManager.getInstance().setCurrentMaintenanceAlarm(null);
                    // The dialog is closed only on success, so after a 422 the user remains on it.
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    ((VehicleMaintenanceActivity) context).reloadAlarms();
                } else if (statusCode == 422) // Requisition failed
                    Dialogs.getInstance().showHTTPError(context, json);
                else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) // User not logged
                    OnTrackManager.getInstance().invalidSession(context);
            } catch (JSONException e) {
                Dialogs.getInstance().showAcceptDialog(
                        context,
                        context.getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message),
                        context.getString(R.string.accept),
                        false
                );
            }
        }
    }
}
