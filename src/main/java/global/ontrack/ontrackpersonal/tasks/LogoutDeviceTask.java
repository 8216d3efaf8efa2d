/*
 * Logs a device out with a DELETE built from the execute arguments. On 200 it reads the device id
 * from the response and removes that device from the DevicesActivity list. A 422 shows the
 * server's error, a 401 invalidates the session, and other statuses are ignored. The context must
 * be a DevicesActivity when the call succeeds.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.DevicesActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutDeviceTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;

    private LoadingDialogFragment progressDialog;

    public LogoutDeviceTask(Context context) {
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
        return WebServicesManager.executeTask(context, true, "DELETE", params);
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
                // The id comes from the response, not from the request arguments, so the entry
                // removed is the one the server reports.
                String deviceId = JSONManager.getDeviceId(response);
                ((DevicesActivity) context).removeDevice(deviceId);

            } else if (statusCode == 422) {
                // The server's error body is shown; the device list is left unchanged.
                Dialogs.getInstance().showHTTPError(context, response);

            } else if (statusCode == 401) {
                // An expired session ends the local session instead of updating the list.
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
