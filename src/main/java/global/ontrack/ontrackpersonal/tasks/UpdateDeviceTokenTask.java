/*
 * Sends a device token to the server in the background and records it locally only after the
 * server accepts it. No dialog is shown.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;

public class UpdateDeviceTokenTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    private Context context;
    /**
     * Saved only on success. The request itself is built from the params passed to execute, not
     * from this field.
     */
    private String token;

    public UpdateDeviceTokenTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... strings) {
        return WebServicesManager.executeTask(context, true, "PUT", strings);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        if (response != null) {
            int responseCode = response.first;
            // Only 204 writes both preferences. Any other status, or a null response, leaves the
            // stored flag and token unchanged.
            if (responseCode == 204) {
                OnTrackManager.getInstance().setSharedPreference("FIREBASE", true);
                OnTrackManager.getInstance().setSharedPreference("DEVICE_TOKEN", token);
            }
        }
    }
}
