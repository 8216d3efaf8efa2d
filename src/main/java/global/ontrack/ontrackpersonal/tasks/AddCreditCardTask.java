/*
 * Posts new card data through WebServicesManager while a loading dialog is shown, then handles the
 * status. A 201 reads the returned card with JSONManager and tells the AddCreditCardDialogFragment
 * that the card was added. A 422 or 418 shows the server error, and a 401 invalidates the session.
 * A response body that is not a JSON object produces a generic error dialog instead.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.AddCreditCardDialogFragment;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCreditCardTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Assigned in onPreExecute; onPostExecute dismisses it before looking at the result.
     */
    private LoadingDialogFragment progressDialog;

    public AddCreditCardTask(Context context, DialogFragment dialogFragment)
    {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params)
    {
        // Forwards the arguments of execute unchanged, as a POST with the true flag set, off the
        // main thread.
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result)
    {
        Dialogs.getInstance().dismissDialog(context, progressDialog);

        // With a null result, nothing happens beyond dismissing the loading dialog.
        if (result != null) {

            try {

                int code = result.first;
                JSONObject jsonObject = new JSONObject(result.second);

                if (code == 201) {

                    // The dialogFragment passed to the constructor must be an
                    // AddCreditCardDialogFragment, or the cast on the next line fails.
                    JSONManager.getCreditCard(jsonObject);
                    ((AddCreditCardDialogFragment) dialogFragment).creditCardAdded();

                } else if (code == 422 || code == 418) {

                    Dialogs.getInstance().showHTTPError(context, jsonObject);

                } else if (code == 401) {

                    OnTrackManager.getInstance().invalidSession(context);
                }

            } catch (JSONException e) {

                // The stack trace is printed before the user sees the JSON error dialog.
                e.printStackTrace();
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
