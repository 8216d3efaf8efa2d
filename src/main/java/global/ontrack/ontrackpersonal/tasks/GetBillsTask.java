/*
 * Fetches the user's bills in the background and stores them before refreshing the calling screen.
 * doInBackground sends a GET through WebServicesManager.executeTask and gets back an HTTP status
 * code and the body text. onPostExecute parses the body as a JSON object. On 200 it saves the
 * parsed bills on the current user and refreshes the PaymentsActivity. On 422 it shows the
 * server's error, and on 401 it ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.PaymentsActivity;
import global.ontrack.ontrackpersonal.entities.Bill;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBillsTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be a PaymentsActivity, because onPostExecute casts it to both Activity and
     * PaymentsActivity; any other Context throws ClassCastException on a 200 response.
     */
    private Context context;

    public GetBillsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // Runs on a worker thread, and the params given to execute are passed through unchanged.
        return WebServicesManager.executeTask(context, true, "GET",
                params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // A null result skips all handling, so there is no update and no dialog.
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                // The body is parsed before the status is checked, so a non-JSON body leads to the
                // JSON error dialog even on a 401 or 422; codes other than 200, 422 and 401 are
                // ignored.
                responseBody = new JSONObject(result.second);
                if (statusCode == 200) {
                    //Success request
                    ArrayList<Bill> bills=JSONManager.getBills(responseBody);
                    // The bills are stored before the refresh is posted, so the refreshed screen
                    // can read the new list from the user.
                    OnTrackManager.getInstance().getUser().setBills(bills);
                    //Refresh views
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            ((PaymentsActivity)context).refresh();
                        }
                    });
                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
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
