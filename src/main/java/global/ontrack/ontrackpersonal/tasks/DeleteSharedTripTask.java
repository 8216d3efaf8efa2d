/*
 * Deletes a shared trip on the server from a background thread and then removes it from the
 * current user by its code. A loading dialog is shown before the DELETE and closed when the result
 * arrives. A 204 removes the trip and reloads the shared trips screen, a 422 shows the server's
 * error, a 401 ends the session, and any other code changes nothing.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.SharedTripsActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class DeleteSharedTripTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;
    /**
     * This code is used only for the local removal; the request target comes from the params given
     * to execute, so both must name the same trip.
     */
    private String code;

    /**
     * The context must be a SharedTripsActivity, because success casts it to reload the list.
     */
    public DeleteSharedTripTask(Context context, String code) {
        this.context = context;
        this.code = code;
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
    protected void onPostExecute(Pair<Integer, String> pair) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (pair == null) return;

        try {

            int responseCode = pair.first;
            // A body that is not a JSON object skips every branch and shows the JSON error dialog,
            // even when the status is 204.
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                OnTrackManager.getInstance().getUser().removeSharedTrip(code);

                ((SharedTripsActivity) context).reload();
            }
            else if (responseCode == 422) {
                Dialogs.getInstance().showHTTPError(context, response);
            }
            else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                OnTrackManager.getInstance().invalidSession(context);

        }
        catch (JSONException e) {
            Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
        }
    }
}
