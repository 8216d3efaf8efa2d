/*
 * Posts a new document for the current vehicle. On 201 it sets the response id on the document
 * held in OnTrackManager, appends that document to the vehicle's documents and clears it from
 * OnTrackManager. The caller creates and shows the loading dialog and passes it in, and this task
 * only dismisses it. On success a confirmation is shown, the review dialog is closed and
 * VehicleMaintenanceActivity reloads its documents. A 400 or 422 shows the server's error, and a
 * 401 ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.VehicleMaintenanceActivity;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class CreateDocumentTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be a VehicleMaintenanceActivity, because the success branch casts it to reload the
     * documents.
     */
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Supplied already showing by the caller; dismissed first in onPostExecute on every path.
     */
    private LoadingDialogFragment progressDialog;

    public CreateDocumentTask (Context context, DialogFragment dialogFragment, LoadingDialogFragment progressDialog) {
        this.context = context;
        this.dialogFragment = dialogFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (response != null) {
            try {
                int statusCode = response.first;
                // Parsed before the status check, so a body that is not JSON shows the JSON error
                // dialog and the document is not stored.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_CREATED) {
                    int id = json.getInt("id");
                    // The document must be placed in OnTrackManager before execute, since its id
                    // is assigned here from the response.
                    Document document = OnTrackManager.getInstance().getCurrentDocument();
                    document.setId(id);
                    DeviceSessionManager.getInstance().getCurrentVehicle().getDocuments().add(document);
                    // Cleared only after the document has been added to the vehicle, so it stays
                    // reachable there.
                    OnTrackManager.getInstance().setCurrentDocument(null);
                    Dialogs.getInstance().showAcceptDialog(
                            context,
                            context.getString(R.string.ontrack_says),
                            context.getString(R.string.document_review_dialog_fragment_document_created),
                            context.getString(R.string.accept),
                            false
                    );
                    // Closed only on success; after an error the review dialog stays open for
                    // another attempt.
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    ((VehicleMaintenanceActivity) context).reloadDocuments();
                } else if (statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || statusCode == 422) // Requisition failed
                    Dialogs.getInstance().showHTTPError(context, json);
                else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) // User not logged
                    OnTrackManager.getInstance().invalidSession(context);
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
