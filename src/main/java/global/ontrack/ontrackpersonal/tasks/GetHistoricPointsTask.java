/*
 * Loads the historic tracked points of the current vehicle and paints them on the
 * HistoricActivity, with a loading dialog shown while the GET runs. doInBackground calls
 * WebServicesManager.executeTask, and onPostExecute closes the dialog and parses the body as a
 * JSON object. On 200 the points go to JSONManager.loadHistoricPoints. The task then reads the
 * point list back from DeviceSessionManager and either paints it or, if it is empty, shows a
 * no-points dialog. On 422 it shows the server's error, and on 401 it ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.HistoricActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoricPointsTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    private LoadingDialogFragment progressDialog;

    public GetHistoricPointsTask(Context context) {
        // Must be a HistoricActivity, because painting casts it to that type.
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context,
                context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "GET",
                params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Closed first, so no later branch or exception leaves the loading dialog open.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                // A body that is not a JSON object goes to the JSON error dialog whatever the
                // status; the exception is not printed, only shown.
                responseBody = new JSONObject(result.second);
                if (statusCode == 200) {
                    //Success request
                    JSONManager.loadHistoricPoints(responseBody);
                    // The check reads the current vehicle's tracked points from
                    // DeviceSessionManager, not the response, so it must follow
                    // loadHistoricPoints. The if and else each cover one statement, so more steps
                    // on either side need braces.
                    if (!DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().isEmpty())
                    ((HistoricActivity) context).paintHistoricPoints();
                    else Dialogs.getInstance().showAcceptDialog(context, context
                                    .getString(R.string.main_activity_no_tracked_points_title),
                            context.getString(R.string.main_activity_no_tracked_points_message),
                            context.getString(R.string.accept), false);
                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
                    // Codes other than 200, 422 and 401 fall through with no message once the
                    // dialog is closed.
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                //Show JSON error dialog
                Dialogs.getInstance().showAcceptDialog(context, context
                                .getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message),
                        context.getString(R.string.accept), false);
            }
        }
    }
}
