/*
 * Posts a new book entry for the current vehicle. On 201 it stores the response id on the entry
 * held in OnTrackManager, appends that entry to the vehicle's blog and clears it from
 * OnTrackManager. There is no onPreExecute: the caller shows the loading dialog and passes it in,
 * and this task only dismisses it. On success a confirmation is shown, the review dialog is closed
 * and VehicleMaintenanceActivity reloads its entries. A 400 or 422 shows the server's error, and a
 * 401 ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.VehicleMaintenanceActivity;
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class CreateBlogEntryTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be a VehicleMaintenanceActivity, because the success branch casts it to reload the
     * entries.
     */
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Created by the caller before execute and dismissed first in onPostExecute on every path.
     */
    private LoadingDialogFragment progressDialog;

    public CreateBlogEntryTask (Context context, DialogFragment dialogFragment, LoadingDialogFragment progressDialog) {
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
                // dialog and no entry is stored.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_CREATED) {
                    int id = json.getInt("id");
                    // The entry being created must already be stored in OnTrackManager before
                    // execute, since its id is filled in here from the response.
                    BlogEntry entry = OnTrackManager.getInstance().getCurrentBlogEntry();
                    entry.setId(id);
                    // Added before the OnTrackManager reference is cleared, so the entry stays
                    // reachable through the vehicle's blog.
                    DeviceSessionManager.getInstance().getCurrentVehicle().getBlog().add(entry);
                    // Removing the book entry stored in the OnTrackManager
                    OnTrackManager.getInstance().setCurrentBlogEntry(null);
                    Dialogs.getInstance().showAcceptDialog(
                            context,
                            context.getString(R.string.ontrack_says),
                            context.getString(R.string.book_entry_review_dialog_fragment_book_entry_created),
                            context.getString(R.string.accept),
                            false
                    );
                    // The review dialog is closed only on success, so after a 400 or 422 the user
                    // stays on it.
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    ((VehicleMaintenanceActivity) context).reloadBookEntries();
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
