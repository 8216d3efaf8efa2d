/*
 * Sends a DELETE built from the execute arguments, then closes the loading dialog and logs out
 * locally through OnTrackManager.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class LogoutTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;

    private LoadingDialogFragment progressDialog;

    public LogoutTask(Context context) {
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
        // Local logout runs for any result, including null or an error status; the response body
        // is never read.
        OnTrackManager.getInstance().logout(context);
    }
}
