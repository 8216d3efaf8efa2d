/*
 * Sends a PUT request in the background with the caller's params, without a loading dialog and
 * without any message about the result.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.managers.WebServicesManager;

public class RateAppTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    private Context context;

    public RateAppTask(Context context) {
        this.context = context;
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // The params are passed unchanged as the request arguments, and no UI is shown while the
        // request runs.
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        if(result != null) {
            int responseCode  = result.first;
        }
    }
}
