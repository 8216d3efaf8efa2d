/*
 * Requests a remote turn-on in the background with PUT and reports the answer in a dialog that
 * closes the screen once acknowledged. onPostExecute closes the loading dialog and parses the
 * body. On 200 the answer_code picks the message. Statuses 400, 422 and 418 show the server's
 * error, and 401 goes to session handling.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRemoteTurnOnTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    /**
     * Must be an Activity, because the dialog listener casts it to call finish.
     */
    private Context context;
    private LoadingDialogFragment progressDialog;

    public RequestRemoteTurnOnTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Closed first so the loading dialog goes away even for a null result or a body that
        // cannot be parsed.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if(result != null) {
            try {
                int responseCode  = result.first;
                JSONObject responseJSON = new JSONObject(result.second);
                // Success here is 200, not 201 as in the shutdown task. Any other status not
                // listed shows nothing.
                if (responseCode == 200) {
                    // A missing answer_code throws JSONException and shows the JSON error dialog.
                    int answerCode = responseJSON.getInt("answer_code");
                    // Codes 0, 1 and 2 map to turned on, success and cancelled, and -1 and -2 to
                    // error and unknown. Any other code keeps this initial value, but the dialog
                    // still appears.
                    String message = "";
                    if(answerCode == 0)
                        message = context.getString(R.string.request_turn_on_activity_turned_on);
                    else if(answerCode == 1)
                        message = context.getString(R.string.request_turn_on_activity_success);
                    else if(answerCode == 2)
                        message = context.getString(R.string.request_turn_on_activity_cancelled);
                    else if(answerCode == -1)
                        message = context.getString(R.string.request_turn_on_activity_error);
                    else if(answerCode == -2)
                        message = context.getString(R.string.request_turn_on_activity_unknown);
                    // Set before the dialog is shown, so the button press finishes the Activity
                    // for every answer code.
                    Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
                        @Override
                        public void onDialogButtonClick(boolean accepted) {
                            ((Activity) context).finish();
                        }
                    });
                    Dialogs.getInstance().showAcceptDialogWithEvent(context, context.getString(R.string.ontrack_says), message, context.getString(R.string.accept), false);
                } else if (responseCode == 400 || responseCode == 422 || responseCode == 418) {
                    Dialogs.getInstance().showHTTPError(context, responseJSON);
                } else if (responseCode == 401) {
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message),context.getString(R.string.accept), false);
            }
        }
    }
}
