/*
 * PUTs a password change through WebServicesManager behind a loading dialog. On 200, a success
 * dialog is shown whose accept event dismisses the caller's dialog. A 400, 422 or 418 shows the
 * server error, and a 401 invalidates the session. On every other outcome the caller's dialog
 * stays open.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Closed only through the success dialog's event, never directly by this task.
     */
    private DialogFragment dialogFragment;
    private LoadingDialogFragment progressDialog;

    public ChangePasswordTask(Context context, DialogFragment dialogFragment) {

        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {

        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // The parameters of execute are forwarded unchanged as a PUT on a background thread.
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (result != null) {

            try {

                int code = result.first;
                // Any non-JSON body drops to the catch below, whatever the status.
                JSONObject jsonObject = new JSONObject(result.second);

                if(code == 200) {

                    // The listener is stored on the shared Dialogs instance before the dialog is
                    // shown, so it is in place when the accept event fires. A later setListener
                    // call would replace it.
                    Dialogs.getInstance().setListener(event -> dialogFragment.dismiss());
                    Dialogs.getInstance().showAcceptDialogWithEvent(context, context.getString(R.string.ontrack_says), context.getString(R.string.settings_activity_change_password_success_message), context.getString(R.string.accept), false);

                } else if(code == 400 || code == 422 || code == 418) {

                    Dialogs.getInstance().showHTTPError(context, jsonObject);

                } else if(code == 401) {

                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {

                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
