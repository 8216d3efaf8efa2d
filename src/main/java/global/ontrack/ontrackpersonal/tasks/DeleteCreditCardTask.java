/*
 * Deletes a credit card on the server from a background thread and leaves the local follow-up to
 * the dialog that started it. The loading dialog opened in onPreExecute is closed in
 * onPostExecute, which then branches on the status. A 204 calls the dialog's deleteCreditCard, 418
 * and 422 both show the server's error, a 401 ends the session, and any other code is ignored.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.CreditCardActionsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class DeleteCreditCardTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;
    private DialogFragment dialogFragment;

    /**
     * The dialog must be a CreditCardActionsDialogFragment, because a 204 reply casts it to finish
     * the deletion; unlike the other delete tasks here, this class edits no local list itself.
     */
    public DeleteCreditCardTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "DELETE", params);
    }

    @Override protected void onPostExecute(Pair<Integer, String> pair) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        // A null result ends here, with the loading dialog already closed and no message shown.
        if (pair == null) return;

        try {

            int responseCode = pair.first;
            // Because the body is parsed before any branch, a body that is not a JSON object shows
            // the JSON error dialog even on a 204.
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                ((CreditCardActionsDialogFragment) dialogFragment).deleteCreditCard();
            }
            else if (responseCode == 422 || responseCode == 418) {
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
