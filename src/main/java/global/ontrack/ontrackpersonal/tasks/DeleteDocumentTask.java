/*
 * Deletes, on the server and off the main thread, the document currently selected in
 * OnTrackManager, and then removes it from the current vehicle's documents. onPreExecute shows a
 * loading dialog, and doInBackground sends the caller's params as a DELETE. onPostExecute closes
 * the loading dialog and branches on the status code. A 204 removes the document, clears the
 * selection, closes the caller's dialog and reloads the documents. A 422 shows the server's error,
 * a 401 ends the session, and other codes are ignored.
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

public class DeleteDocumentTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;
    private DialogFragment dialogFragment;

    /**
     * The context must be a VehicleMaintenanceActivity, because success casts it to reload the
     * documents.
     */
    public DeleteDocumentTask(Context context, DialogFragment dialogFragment) {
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
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // Removal goes through the current selection, so the selection must still point at
                // the deleted document here; it is cleared only afterwards.
                DeviceSessionManager.getInstance().getCurrentVehicle().getDocuments()
                        .remove(OnTrackManager.getInstance().getCurrentDocument());
                OnTrackManager.getInstance().setCurrentDocument(null);

                // The caller's dialog closes only on success; after a 422 or 401 it stays open.
                Dialogs.getInstance().dismissDialog(context, dialogFragment);
                ((VehicleMaintenanceActivity) context).reloadDocuments();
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
