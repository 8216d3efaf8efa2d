/*
 * Posts a report request in the background. On success it shows a confirmation, and when the
 * person acknowledges it, it closes the dialog fragment that started the task. The caller passes
 * that DialogFragment in. The loading dialog is a separate one: it is shown in onPreExecute and
 * closed first in onPostExecute.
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

public class SendEmailReportTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    private Context context;
    /**
     * The caller's dialog. It is dismissed only after a 201 and the button press, and stays open
     * on errors.
     */
    private DialogFragment dialogFragment;
    private LoadingDialogFragment progressDialog;

    public SendEmailReportTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Closes only the loading dialog; dialogFragment is left open here.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if(result != null) {
            try {
                int responseCode  = result.first;
                // Parsed before the status check, so a non-JSON body on any status shows the JSON
                // error dialog.
                JSONObject responseJSON = new JSONObject(result.second);
                if (responseCode == 201) {
                    Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
                        @Override
                        public void onDialogButtonClick(boolean accepted) {
                            // Dismisses the caller's dialog instead of finishing an Activity, so
                            // the host screen stays open.
                            Dialogs.getInstance().dismissDialog(context, dialogFragment);
                        }
                    });
                    Dialogs.getInstance().showAcceptDialogWithEvent(context, context.getString(R.string.ontrack_says), context.getString(R.string.main_activity_report_sent), context.getString(R.string.accept), false);
                } else if (responseCode == 409 || responseCode == 422) {
                    Dialogs.getInstance().showHTTPError(context, responseJSON);
                } else if (responseCode == 401) {
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message),context.getString(R.string.accept), false);
            }
        }
    }
}
