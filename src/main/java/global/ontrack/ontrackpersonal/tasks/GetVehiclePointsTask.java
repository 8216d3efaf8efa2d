/*
 * Downloads route points with a GET whose path and parameters are the execute arguments, loads
 * them through JSONManager, and asks MainActivity to draw them. A 422 status shows the server's
 * error, a 401 invalidates the session, and any other status is ignored. A body that cannot be
 * parsed raises a JSON error dialog. On a 200 response the context must be a MainActivity.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVehiclePointsTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;

    private LoadingDialogFragment progressDialog;

    public GetVehiclePointsTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(
                context, context.getString(R.string.loading)
        );
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "GET", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        // With a null result the dialog closes and nothing else is reported.
        if (result == null) {
            return;
        }

        try {
            int statusCode = result.first;
            JSONObject response = new JSONObject(result.second);
            if (statusCode == 200) {
                // Points are loaded before the three drawing calls that follow, so the polyline,
                // the markers and the foreground update all work on the new data.
                JSONManager.loadRoutePoints(response);
                ((MainActivity) context).showPolyline();
                ((MainActivity) context).paintRoutePoints();
                ((MainActivity) context).updateRoutePointsForeground();

            } else if (statusCode == 422) {
                // A 422 response carries the server's own error body.
                Dialogs.getInstance().showHTTPError(context, response);

            } else if (statusCode == 401) {
                OnTrackManager.getInstance().invalidSession(context);
            }
        } catch (JSONException e) {
            Dialogs.getInstance().showAcceptDialog(
                    context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false
            );
        }
    }
}
