/*
 * Loads the turn-off request of the vehicle currently selected for remote shutdown, stores it on
 * that vehicle, then tells the calling screen to update its shutdown controls. The execute
 * arguments go straight to a GET through WebServicesManager. A 200 body is parsed into a
 * TurnOffRequest, 422 shows the server's error, and 401 invalidates the session. The context must
 * be a VehicleProfileActivity or a MainActivity, because the result is delivered to one of them.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.activities.VehicleProfileActivity;
import global.ontrack.ontrackpersonal.entities.TurnOffRequest;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTurnOffRequestTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Used both to show dialogs and as the screen that receives the result.
     */
    private Context context;

    private LoadingDialogFragment progressDialog;

    public GetTurnOffRequestTask(Context context) {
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
        if (result == null) {
            return;
        }

        try {
            int statusCode = result.first;
            JSONObject response = new JSONObject(result.second);
            if (statusCode == 200) {
                TurnOffRequest turnOffRequest = JSONManager.getTurnOffRequest(response);
                // Stored on the selected vehicle first, so manageRemoteShutdown below runs after
                // the vehicle already holds the new request.
                OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().setTurnOffRequest(turnOffRequest);

                // Actualizar estado de la solicitud de apagado y permitir o no el bloqueo de vehículo
                if (context instanceof VehicleProfileActivity) {
                    ((VehicleProfileActivity) context).manageRemoteShutdown();
                } else {
                    ((MainActivity) context).manageRemoteShutdown();
                }

            } else if (statusCode == 422) {
                // A 422 response carries an error body from the server, which showHTTPError
                // displays.
                Dialogs.getInstance().showHTTPError(context, response);

            } else if (statusCode == 401) {
                // Statuses other than 200, 422 and 401 fall through with no message.
                OnTrackManager.getInstance().invalidSession(context);
            }
        } catch (JSONException e) {
            // Reached when the body is not valid JSON or the expected fields are missing; the
            // stack trace is logged and a generic JSON error dialog is shown.
            e.printStackTrace();
            Dialogs.getInstance().showAcceptDialog(
                    context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false
            );
        }
    }
}
