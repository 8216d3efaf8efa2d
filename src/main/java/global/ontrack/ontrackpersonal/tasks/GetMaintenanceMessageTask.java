/*
 * Fetches the maintenance message on a background thread and, when the server answers 200 with a
 * non-empty data.message, passes it to the maintenance screen. A loading dialog opens in
 * onPreExecute and is closed first thing in onPostExecute, so it closes on every outcome. Other
 * statuses and unparseable bodies leave the screen unchanged.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.OTMaintenanceActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea para obtener el mensaje de mantenimiento de la aplicación (si se encuentra en mantenimiento)
 */
public class GetMaintenanceMessageTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    // contexto de Android
    private Context context;

    /**
     * Set on the UI thread in onPreExecute and read in onPostExecute, so the same dialog that was
     * opened is the one dismissed.
     */
    private LoadingDialogFragment progressDialog;

    public GetMaintenanceMessageTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(
                context, context.getString(R.string.loading)
        );
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... urls) {
        // Runs off the UI thread; the pair carries the HTTP status code first and the raw response
        // body second.
        return WebServicesManager.executeMaintenanceMessageTask(context);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.dismissDialog(context, progressDialog);
        // A null result leaves nothing to show; the loading dialog is already gone at this point.
        if (result == null) return;

        try {
            int statusCode = result.first;
            JSONObject response = new JSONObject(result.second);
            // Only 200 is acted on, and only when the context is an OTMaintenanceActivity, since
            // it is cast to one below.
            if (statusCode == 200) {
                JSONObject data = response.getJSONObject("data");
                String message = data.getString("message");
                if (message != null && !message.isEmpty()) {
                    ((OTMaintenanceActivity) context).showMessage(message);
                }
            }
        } catch (JSONException e) {
        }
    }

}
