/*
 * Loads the document types for a SelectDocumentTypeDialogFragment while a loading dialog is shown.
 * onPreExecute opens that dialog and doInBackground sends a GET through
 * WebServicesManager.executeTask. onPostExecute closes the dialog and then parses the body as a
 * JSON array. On 200 the array goes to JSONManager.getDocumentTypes and the fragment is told to
 * set its types; on 401 the session is invalidated.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectDocumentTypeDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONArray;
import org.json.JSONException;

public class GetDocumentTypesTask extends AsyncTask<String,Void,Pair<Integer, String>> {
    private Context context;
    /**
     * Set in onPreExecute and dismissed first in onPostExecute, so it closes on every outcome that
     * reaches onPostExecute, including a null result.
     */
    private LoadingDialogFragment progressDialog;
    /**
     * Must be a SelectDocumentTypeDialogFragment, because the 200 branch casts it to that type.
     */
    private DialogFragment dialogFragment;

    public GetDocumentTypesTask(Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context,
                context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "GET",
                params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result != null) {
            try {
                int statusCode;
                JSONArray responseBody;

                statusCode = result.first;
                // The body must be a JSON array; an object body throws JSONException and brings up
                // the JSON error dialog whatever the status.
                responseBody = new JSONArray(result.second);
                // setDocumentTypes takes no argument and is called only after getDocumentTypes has
                // received the array.
                if (statusCode == 200) {
                    //Success request
                    JSONManager.getDocumentTypes(responseBody);
                    ((SelectDocumentTypeDialogFragment)dialogFragment).setDocumentTypes();
                } else if (statusCode == 401) {
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                //Show JSON error dialog
                Dialogs.getInstance().showAcceptDialog(context, context
                                .getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message),
                        context.getString(R.string.accept), false);
            }
        }
    }
}
