/*
 * Posts a new notification setting through WebServicesManager behind a loading dialog. On 201, the
 * id the server returns is read with JSONManager and handed to SettingsActivity.addNotification.
 * On 422 the server error is shown, and on 401 the session is invalidated. Other statuses, and a
 * null result, end once the loading dialog is dismissed.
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

public class AddNotificationTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    private LoadingDialogFragment progressDialog;

    public AddNotificationTask(Context context) {

        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // Background step: the parameters of execute go to executeTask unchanged as a POST.
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (result != null) {

            try {

                int code = result.first;
                // A body that is not a JSON object skips every status branch and shows the JSON
                // error dialog.
                JSONObject jsonObject = new JSONObject(result.second);

                if(code == 201) {

                    // The constructor's context must be a SettingsActivity for the cast on the
                    // next line.
                    String id = JSONManager.getNotificationId(jsonObject);
                    ((SettingsActivity) context).addNotification(id);

                } else if(code == 422) {

                    Dialogs.getInstance().showHTTPError(context, jsonObject);

                } else if(code == 401) {

                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {

                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
