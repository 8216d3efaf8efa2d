/*
 * Sends an edited area to the server as a PUT from a background thread and, when the server
 * accepts it, commits the edit held by CreateAreaManager. onPreExecute shows a loading dialog, and
 * doInBackground passes the caller's params through. onPostExecute closes the loading dialog and
 * branches on the status. A 200 updates and resets the manager, closes the caller's dialog and
 * refreshes the areas screen. A 422 shows the server's error and a 401 ends the session.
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

import java.net.HttpURLConnection;

public class EditAreaTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;
    private DialogFragment dialogFragment;

    /**
     * The context must be an AreasActivity, because success casts it to refresh the list.
     */
    public EditAreaTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override protected void onPostExecute(Pair<Integer, String> pair) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (pair == null) return;

        try {

            int responseCode = pair.first;
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The id passed to updateArea comes from the server's reply, not from the request
                // params.
                int id = JSONManager.getAreaId(response);
                CreateAreaManager.getInstance().updateArea(id);
                // Reset happens only on this path, so after a 422 the manager still holds the edit
                // and the caller's dialog stays open for another try.
                CreateAreaManager.getInstance().reset();

                Dialogs.getInstance().dismissDialog(context, dialogFragment);
                ((AreasActivity) context).refreshAreas();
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
