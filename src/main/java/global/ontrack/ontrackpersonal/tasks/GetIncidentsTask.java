/*
 * Loads the incidents and refreshes the IncidentsActivity that starts the task, with a loading
 * dialog shown while the GET runs. doInBackground sends the request through
 * WebServicesManager.executeTask. onPostExecute closes the dialog, parses the body as a JSON
 * object and branches on the status. On 200 it passes the data to JSONManager.loadIncidents and
 * then refreshes the screen. On 422 it shows the server's error, and on 401 it ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.IncidentsActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIncidentsTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Opened in onPreExecute and closed at the start of onPostExecute, so one instance belongs to
     * one run.
     */
    private LoadingDialogFragment progressDialog;

    public GetIncidentsTask(Context context) {
        // Must be an IncidentsActivity, because the 200 branch casts it to that type.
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
        // Dismissed before the null check, so a null result still closes the dialog.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                // The body is parsed before the status is read, so a non-JSON body shows the JSON
                // error dialog even on a 401 or 422.
                responseBody = new JSONObject(result.second);
                // loadIncidents runs before refresh, which takes no data, so the refreshed screen
                // sees the loaded incidents.
                if (statusCode == 200) {
                    //Success request
                    JSONManager.loadIncidents(responseBody);
                    ((IncidentsActivity) context).refresh();
                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
                    // Codes other than 200, 422 and 401 are ignored with no message.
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
