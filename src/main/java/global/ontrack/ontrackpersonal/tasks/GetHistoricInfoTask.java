/*
 * Loads the historic summary for the HistoricActivity that starts the task, with a loading dialog
 * shown meanwhile. The GET goes through WebServicesManager.executeTask on a worker thread.
 * onPostExecute closes the dialog, parses the body as a JSON object and branches on the status. On
 * 200 it passes the data to JSONManager.getHistoricInfo and then updates the activity's top and
 * bottom bars. On 422 it shows the server's error, and on 401 it ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.HistoricActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoricInfoTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Created in onPreExecute, which AsyncTask runs before doInBackground, so it is set by the
     * time onPostExecute dismisses it.
     */
    private LoadingDialogFragment progressDialog;

    public GetHistoricInfoTask(Context context) {
        // Must be a HistoricActivity, because the 200 branch casts it to that type.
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
        // Dismissed before the null check, so the dialog closes even when no result came back.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                // Parsing comes first, so a body that is not a JSON object shows the JSON error
                // dialog even on a 401 or 422; codes other than 200, 422 and 401 are ignored.
                responseBody = new JSONObject(result.second);
                // JSONManager.getHistoricInfo runs before setTopBottomBar, which takes no data, so
                // the bars are drawn only after the response has been handed to JSONManager.
                if (statusCode == 200) {
                    //Success request
                    JSONManager.getHistoricInfo(responseBody);
                    ((HistoricActivity) context).setTopBottomBar();
                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                //Show JSON error dialog
                e.printStackTrace();
                // The dialog text comes from string resources, so the message is the same for
                // every parse failure.
                Dialogs.getInstance().showAcceptDialog(context, context
                                .getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message),
                        context.getString(R.string.accept), false);
            }
        }
    }
}
