/*
 * Deletes one area on the server from a background thread and then mirrors the result in memory
 * and on screen. onPreExecute shows a loading dialog on the main thread, and doInBackground passes
 * the caller's params unchanged to WebServicesManager.executeTask as a DELETE. onPostExecute
 * closes the dialog and branches on the status code. A 204 removes the area from the current
 * user's list and refreshes the areas screen, a 422 shows the server's error, a 401 ends the
 * session, and any other code is ignored.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.AreasActivity;
import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class DeleteAreaTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;
    /**
     * The area removed from the current user's list after a 204; removal goes through the list's
     * remove(Object), so this must match an entry there.
     */
    private Area area;

    /**
     * The context must be an AreasActivity, because a 204 reply casts it to refresh the list.
     */
    public DeleteAreaTask(Context context, Area area) {
        this.context = context;
        this.area = area;
    }

    @Override protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "DELETE", params);
    }

    @Override protected void onPostExecute(Pair<Integer, String> pair) {
        // This runs before the null check, so the loading dialog closes even when no result came
        // back.
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (pair == null) return;

        try {

            int responseCode = pair.first;
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                OnTrackManager.getInstance().getUser().getAreas().remove(area);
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
