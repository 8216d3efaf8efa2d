/*
 * Sends a PUT that marks a credit card as preferred and, on 200, tells the dialog fragment that
 * started it to apply the change. A 422 shows the server's error and a 401 invalidates the
 * session. The fragment is kept from construction until onPostExecute. It must be a
 * CreditCardActionsDialogFragment, even though it is held as a plain DialogFragment.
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

public class MakePreferredCreditCardTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;

    private LoadingDialogFragment progressDialog;

    /**
     * Held as a DialogFragment but cast to CreditCardActionsDialogFragment when the request
     * succeeds.
     */
    private DialogFragment dialogFragment;

    public MakePreferredCreditCardTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(
                context, context.getString(R.string.loading)
        );
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "PUT", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result == null) {
            return;
        }

        try {
            int statusCode = result.first;
            // The body is parsed before the status is checked, so a 200 reply that is not valid
            // JSON ends in the JSON error dialog and not in makePreferredCreditCard.
            JSONObject response = new JSONObject(result.second);
            if (statusCode == 200) {
                ((CreditCardActionsDialogFragment)dialogFragment).makePreferredCreditCard();

            } else if (statusCode == 422) {
                Dialogs.getInstance().showHTTPError(context, response);

            } else if (statusCode == 401) {
                // Statuses other than 200, 422 and 401 fall through with no message.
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
