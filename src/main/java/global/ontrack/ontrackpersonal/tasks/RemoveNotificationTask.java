/*
 * Deletes a notification on the server and then removes it from the settings screen. A loading
 * dialog covers the DELETE request. onPostExecute closes it and parses the body; on 200 it passes
 * the id that JSONManager extracts to the hosting SettingsActivity.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.SettingsActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveNotificationTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    /**
     * Must be a SettingsActivity for the success path, which casts it.
     */
    private Context context;
    private LoadingDialogFragment progressDialog;

    public RemoveNotificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "DELETE", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Closed first so the loading dialog disappears on every outcome, including a null result.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if(result != null) {
            try {
                int responseCode  = result.first;
                // Parsed before the status check, so a body that cannot be parsed shows the JSON
                // error dialog on any status.
                JSONObject responseJSON = new JSONObject(result.second);
                if (responseCode == 200) {
                    // The id is read from the server's response, not from the request, so the
                    // screen removes the entry the server reports as deleted.
                    String removedNotificationId = JSONManager.getNotificationId(responseJSON);
                    ((SettingsActivity) context).removeNotification(removedNotificationId);
                } else if (responseCode == 422) {
                    // Only 422 shows the server's error here. Other statuses not listed show
                    // nothing.
                    Dialogs.getInstance().showHTTPError(context, responseJSON);
                } else if (responseCode == 401) {
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message),context.getString(R.string.accept), false);
            }
        }
    }
}
