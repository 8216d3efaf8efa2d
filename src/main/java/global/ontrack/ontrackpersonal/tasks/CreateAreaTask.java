/*
 * Posts a new area to the server and, on 201, builds the area from the draft held by
 * CreateAreaManager, adds it to the logged-in user's areas and refreshes AreasActivity. The draft
 * must be complete before the task runs, because createArea is given only the id returned by the
 * server. A loading dialog brackets the request, and the creation dialog is closed only on
 * success. A 422 or 409 shows the server's error, and a 401 ends the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.AreasActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class CreateAreaTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be an AreasActivity, because the success branch casts it to refresh the area list.
     */
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Shown in onPreExecute and dismissed first in onPostExecute on every path.
     */
    private LoadingDialogFragment progressDialog;

    public CreateAreaTask (Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute () {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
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
                // Parsed before the status check, so a body that is not JSON leads to the JSON
                // error dialog whatever the status.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_CREATED) {
                    int areaId = JSONManager.getAreaId(json);
                    // createArea receives the id the server assigned, so the area added locally
                    // carries the same id the server returned.
                    OnTrackManager.getInstance().getUser().getAreas().add(CreateAreaManager.getInstance().createArea(areaId));
                    // reset follows createArea so the area is built before the manager's draft
                    // state is reset.
                    CreateAreaManager.getInstance().reset();
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    ((AreasActivity) context).refreshAreas();
                } else if (statusCode == 422 || statusCode == HttpsURLConnection.HTTP_CONFLICT) // Requisition failed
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
