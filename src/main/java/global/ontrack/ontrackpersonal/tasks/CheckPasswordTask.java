/*
 * Sends a GET request on a background thread to check a password and, when the server answers 200,
 * runs the protected remote action on the screen that started it. A loading dialog is shown in
 * onPreExecute and the request runs in doInBackground. onPostExecute dismisses the loader, then
 * reads the status code and JSON body. The password dialog passed in is closed only on success, so
 * it stays open behind the error dialog after a 422 or 401.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.RemoteSMSTurnOffActivity;
import global.ontrack.ontrackpersonal.activities.RemoteSMSTurnOnActivity;
import global.ontrack.ontrackpersonal.activities.RemoteShutdownActivity;
import global.ontrack.ontrackpersonal.activities.RequestTurnOnActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class CheckPasswordTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Calling screen. The success branch casts it, so it must be one of the four remote-action
     * activities; any other type falls through to the final cast to RequestTurnOnActivity.
     */
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Set in onPreExecute and dismissed at the start of onPostExecute, whatever the outcome.
     */
    private LoadingDialogFragment progressDialog;

    public CheckPasswordTask (Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute () {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // The request arguments are passed on unchanged; the returned pair holds the status code
        // first and the response body second.
        return WebServicesManager.executeTask(context, true, "GET", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        // A null response shows nothing to the user, and so does any status code other than 200,
        // 422 or 401.
        if (response != null) {
            try {
                int statusCode = response.first;
                // The body is parsed before the status is checked, so a body that is not JSON
                // shows the JSON error dialog even on 200, and the protected action is not run.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    // Running the protected action on the calling screen
                    if (context instanceof RemoteShutdownActivity)
                        ((RemoteShutdownActivity) context).requestRemoteShutDown();
                    else if (context instanceof RemoteSMSTurnOffActivity)
                        ((RemoteSMSTurnOffActivity) context).sendSMS();
                    else if (context instanceof RemoteSMSTurnOnActivity)
                        ((RemoteSMSTurnOnActivity) context).sendSMS();
                    else ((RequestTurnOnActivity) context).requestRemoteTurnOn();
                } else if (statusCode == 422 || statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) // Requisition failed
                    Dialogs.getInstance().showHTTPError(context, json);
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
