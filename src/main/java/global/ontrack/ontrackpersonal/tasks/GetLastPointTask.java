/*
 * Fetches the latest tracked point of the current vehicle and moves the MainActivity map to it,
 * with a loading dialog shown while the GET runs. doInBackground calls
 * WebServicesManager.executeTask. onPostExecute closes the dialog and parses the body as a JSON
 * object. On 200 it hands the data to JSONManager.loadLastPoint and then reads the point list back
 * from DeviceSessionManager. If the list has points, it updates the date, speed, marker and
 * foreground state on the activity; if it is empty, it shows a no-points dialog.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLastPointTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    private LoadingDialogFragment progressDialog;
    /**
     * Only passed on, unchanged, to updateLastPointDate and updateMarkerPosition; the task itself
     * never branches on it.
     */
    private boolean buttonPressed;

    public GetLastPointTask(Context context, boolean buttonPressed) {
        // Must be a MainActivity, because every update call on success casts it to that type.
        this.context = context;
        this.buttonPressed=buttonPressed;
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
        // Closed before anything else, so the dialog goes away on every path, including a null
        // result.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                // A body that is not a JSON object brings up the JSON error dialog even on a 401
                // or 422; codes other than 200, 422 and 401 are ignored.
                responseBody = new JSONObject(result.second);
                if (statusCode == 200) {
                    //Success request
                    JSONManager.loadLastPoint(responseBody);
                    // The emptiness check guards get(size - 1) in the speed update. For example,
                    // with 3 points the speed comes from index 2, and with 0 points that call
                    // would throw, so the no-points dialog is shown instead. The marker gets its
                    // point from getLastTrackedPoint on the same device. The four activity calls
                    // run in this order.
                    if (!DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().isEmpty()){
                    ((MainActivity) context).updateLastPointDate(buttonPressed);
                    ((MainActivity) context).updateSpeed(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().get(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().size() -1 ));
                    ((MainActivity) context).updateMarkerPosition(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getLastTrackedPoint(),buttonPressed);
                    ((MainActivity) context).updateLastPointForeground();
                    }
                    else Dialogs.getInstance().showAcceptDialog(context, context
                                    .getString(R.string.main_activity_no_tracked_points_title),
                            context.getString(R.string.main_activity_no_tracked_points_message),
                            context.getString(R.string.accept), false);
                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
                    // A 401 goes to OnTrackManager.invalidSession and no dialog is shown here.
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                //Show JSON error dialog
                e.printStackTrace();
                Dialogs.getInstance().showAcceptDialog(context, context
                                .getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message),
                        context.getString(R.string.accept), false);
            }
        }
    }
}
