/*
 * Sends a PUT request on a background thread and tells the user how it went. A loading dialog is
 * shown in onPreExecute and kept in progressDialog. doInBackground forwards the string arguments
 * to WebServicesManager.executeTask as a PUT. onPostExecute, on the main thread, closes the dialog
 * and reacts to the status code of the returned pair. The task relies on AsyncTask's ordering:
 * onPreExecute runs before the request and onPostExecute after it, so the dialog field is set
 * before it is dismissed.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTurnOnRequestTask extends AsyncTask<String, Void, Pair<Integer, String>>
{
    private Context context;
    /**
     * Holds the dialog opened in onPreExecute so onPostExecute can close the same instance.
     */
    private LoadingDialogFragment progressDialog;

    public UpdateTurnOnRequestTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params)
    {
        // Executed off the main thread; the varargs are not inspected here and go straight to
        // executeTask.
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result)
    {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        // With a null result nothing is reported beyond closing the loading dialog.
        if (result != null)
        {
            try
            {
                int status = result.first;
                // Parsing comes first, so a malformed body on any status, including 200, leads to
                // the catch block and its JSON error dialog.
                JSONObject data = new JSONObject(result.second);
                // Unlisted statuses, such as 500, produce no dialog at all.
                switch (status)
                {
                    case 200:
                    {
                        Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ontrack_says),
                                context.getString(R.string.remote_shutdown_activity_update_turn_on_success),
                                context.getString(R.string.accept), false);
                    }
                    break;
                    case 422:
                    {
                        Dialogs.getInstance().showHTTPError(context, data);
                    }
                    break;
                    case 401:
                    {
                        // A 401 is handed to OnTrackManager.invalidSession instead of showing the
                        // body.
                        OnTrackManager.getInstance().invalidSession(context);
                    }
                    break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
