/*
 * Asks the server to reset a password with a GET run off the main thread and reports the outcome
 * in a dialog. A loading dialog covers the request, and onPostExecute closes it. On a 200,
 * JSONManager.passwordWasReseted picks between the reset and not-reset messages. A 401 or 422
 * shows the server's error instead.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ForgotPasswordTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private LoadingDialogFragment progressDialog;
    private Context context;

    public ForgotPasswordTask(Context context) {
        this.context = context;
    }

    @Override protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override protected Pair<Integer, String> doInBackground(String... params) {
        // The flag passed here is false, where the delete and edit tasks pass true; the caller's
        // params go through unchanged.
        return WebServicesManager.executeTask(context, false, "GET", params);
    }

    @Override protected void onPostExecute(Pair<Integer, String> pair) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        if (pair == null) return;

        try {

            int responseCode = pair.first;
            // The body must be a JSON object for every status, because it is parsed before any
            // branch. A 401 here only shows that body's error and does not end a session, and
            // other codes show nothing.
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                boolean successful = JSONManager.passwordWasReseted(response);
                // Both outcomes of a 200 reply end in the same accept dialog; only its message
                // differs.
                String message = (successful) ?
                        context.getString(R.string.login_activity_password_reseted) :
                        context.getString(R.string.login_activity_password_not_reseted);

                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ontrack_says),
                        message, context.getString(R.string.accept), false);
            }
            else if (
                    responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
                    responseCode == 422
            )
                Dialogs.getInstance().showHTTPError(context, response);

        }
        catch (JSONException e) {
            Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
        }

    }

}
