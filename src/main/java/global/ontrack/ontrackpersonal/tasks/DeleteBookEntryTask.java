/*
 * Deletes, on the server and off the main thread, the book entry currently selected in
 * OnTrackManager, and then drops it from the current vehicle's blog. A loading dialog covers the
 * DELETE request built from the caller's params. onPostExecute closes that dialog and branches on
 * the status. A 204 removes the entry, clears the selection, closes the caller's dialog and
 * reloads the entry list. A 422 shows the server's error, a 401 ends the session, and other codes
 * do nothing.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.VehicleMaintenanceActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class DeleteBookEntryTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;
    /**
     * This dialog is closed only after a successful delete, so it stays open for the user after an
     * error.
     */
    private DialogFragment dialogFragment;

    /**
     * The context must be a VehicleMaintenanceActivity, because success casts it to reload the
     * entries.
     */
    public DeleteBookEntryTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "DELETE", params);
    }

    @Override protected void onPostExecute(Pair<Integer, String> pair) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (pair == null) return;

        try {

            int responseCode = pair.first;
            // Parsing comes before the status check, so a body that is not a JSON object sends any
            // status to the JSON error dialog instead of its branch.
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                DeviceSessionManager.getInstance().getCurrentVehicle().getBlog()
                        .remove(OnTrackManager.getInstance().getCurrentBlogEntry());
                // The selection is cleared only after the removal above, which finds the entry
                // through this same selection; in the reverse order the removal would receive
                // null.
                OnTrackManager.getInstance().setCurrentBlogEntry(null);

                Dialogs.getInstance().dismissDialog(context, dialogFragment);
                ((VehicleMaintenanceActivity) context).reloadBookEntries();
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
