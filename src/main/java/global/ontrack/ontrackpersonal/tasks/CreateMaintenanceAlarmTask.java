/*
 * Posts a new maintenance alarm for the current vehicle. On 201 it gives the alarm held in
 * OnTrackManager the id from the response, appends it to the vehicle's alarms and clears it from
 * OnTrackManager. A loading dialog is shown in onPreExecute and dismissed first in onPostExecute.
 * On success a confirmation is shown, the review dialog is closed and VehicleMaintenanceActivity
 * reloads its alarms. A 400 or 422 shows the server's error, and a 401 ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.VehicleMaintenanceActivity;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class CreateMaintenanceAlarmTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be a VehicleMaintenanceActivity, because the success branch casts it to reload the
     * alarms.
     */
    private Context context;

    private DialogFragment dialogFragment;
    /**
     * Created in onPreExecute and dismissed on every path once the response arrives.
     */
    private LoadingDialogFragment progressDialog;

    public CreateMaintenanceAlarmTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (response != null) {
            try {
                int statusCode = response.first;
                // Parsed before the status check, so a body that is not JSON shows the JSON error
                // dialog and no alarm is stored.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_CREATED) {
                    int id = json.getInt("id");
                    // The alarm must be stored in OnTrackManager before execute, since the
                    // response id is set on it here.
                    MaintenanceAlarm alarm = OnTrackManager.getInstance().getCurrentMaintenanceAlarm();
                    alarm.setId(id);
                    DeviceSessionManager.getInstance().getCurrentVehicle().getAlarms().add(alarm);
                    // Cleared after the alarm is added to the vehicle, so it remains reachable
                    // through the vehicle's alarm list.
                    OnTrackManager.getInstance().setCurrentMaintenanceAlarm(null);
                    Dialogs.getInstance().showAcceptDialog(
                            context,
                            context.getString(R.string.ontrack_says),
                            context.getString(R.string.alarm_review_dialog_fragment_alarm_created),
                            context.getString(R.string.accept),
                            false
                    );
                    // The review dialog is closed only on success, so it stays open after a 400 or
                    // 422.
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    ((VehicleMaintenanceActivity) context).reloadAlarms();
                } else if (statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || statusCode == 422) // Requisition failed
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
