/*
 * Posts the acceptance through WebServicesManager while a loading dialog is shown, then reacts to
 * the HTTP status. A 201 closes the caller's dialog and has MainActivity reload user information,
 * 422 or 409 shows the server's error, and 401 invalidates the session. Following AsyncTask's
 * order, the loading dialog is created in onPreExecute and dismissed in onPostExecute.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptTermsAndConditionsTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Assigned in onPreExecute and dismissed first thing in onPostExecute, whatever the outcome.
     */
    private LoadingDialogFragment progressDialog;

    public AcceptTermsAndConditionsTask(Context context, DialogFragment dialogFragment) {

        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {

        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {

        // Runs off the main thread. The arguments given to execute are forwarded unchanged, with a
        // fixed POST method and a true flag.
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

        Dialogs.getInstance().dismissDialog(context, progressDialog);

        // A null result, like any status not listed below, only closes the loading dialog.
        if (result != null) {

            try {

                int code = result.first;
                // The body is parsed before the status check, so any body that is not a JSON
                // object, even with a 201, ends in the JSON error dialog.
                JSONObject jsonObject = new JSONObject(result.second);

                if (code == 201) {

                    // The context must be a MainActivity, or the cast on the next line throws
                    // ClassCastException.
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    ((MainActivity) context).loadUserInformation();

                } else if (code == 422 || code == 409) {

                    Dialogs.getInstance().showHTTPError(context, jsonObject);

                } else if (code == 401) {

                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {

                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
