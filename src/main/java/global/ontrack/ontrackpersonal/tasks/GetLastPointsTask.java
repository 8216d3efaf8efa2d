/*
 * Fetches the latest point of several tracked items at once and places them as group markers on
 * the MainActivity, with a loading dialog shown while the GET runs. doInBackground sends the
 * request through WebServicesManager.executeTask. onPostExecute closes the dialog and parses the
 * body as a JSON object. On 200, JSONManager.loadLastPoints turns it into a map of String keys to
 * TrackedPoint values, which the activity receives when the map is not empty. On 422 it shows the
 * server's error, and on 401 it ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLastPointsTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Shown in onPreExecute and closed at the start of onPostExecute.
     */
    private LoadingDialogFragment progressDialog;


    public GetLastPointsTask(Context context) {
        // Must be a MainActivity, because setGroupMarkers is reached through that cast.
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
        // Dismissed before the null check, so the dialog closes even without a result.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                // A non-JSON body goes to the JSON error dialog whatever the status code.
                responseBody = new JSONObject(result.second);
                if (statusCode == 200) {
                    //Success request
                    Map<String,TrackedPoint> trackedPointList;
                    // The map comes straight from the parsed response, unlike the single-point
                    // task, which reads back from DeviceSessionManager.
                    trackedPointList=JSONManager.loadLastPoints(responseBody);
                    // An empty map is skipped with no dialog, so the existing markers stay as they
                    // are; the if covers only the next statement.
                    if (!trackedPointList.isEmpty())
                    ((MainActivity) context).setGroupMarkers(trackedPointList);

                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
                    // Codes other than 200, 422 and 401 are ignored once the loading dialog is
                    // closed.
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
