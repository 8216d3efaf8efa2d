/*
 * POSTs document files in the background and closes the calling screen when the server accepts
 * them. onPreExecute opens a loading dialog. doInBackground passes its arguments to
 * WebServicesManager.executeTask with the POST method. onPostExecute dismisses the dialog and acts
 * on the returned status. The 201 branch casts the constructor's context to Activity, so the task
 * has to be created with an Activity.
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

public class UploadDocumentFilesTask extends AsyncTask<String, Void, Pair<Integer, String>>
{
    private Context context;
    private LoadingDialogFragment progressDialog;

    public UploadDocumentFilesTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params)
    {
        // Runs on a worker thread; the arguments are forwarded untouched as a POST.
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result)
    {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        // A null result ends the task silently once the dialog is gone.
        if (result != null)
        {
            try
            {
                int status = result.first;
                // The body is parsed before the switch, so a non-JSON body shows the JSON error
                // dialog even on success.
                JSONObject data = new JSONObject(result.second);
                switch (status)
                {
                    // On 201 the Activity is finished and OnTrackManager's current document is
                    // then cleared; finish() only schedules the close, so the following line still
                    // runs.
                    case 201:
                    {
                        ((Activity) context).finish();
                        OnTrackManager.getInstance().setCurrentDocument(null);
                    }
                    break;
                    // Both 400 and 422 carry error details in the body, so they share
                    // showHTTPError.
                    case 400:
                    case 422:
                    {
                        Dialogs.getInstance().showHTTPError(context, data);
                    }
                    break;
                    case 401:
                    {
                        OnTrackManager.getInstance().invalidSession(context);
                    }
                    break;
                }
            }
            catch (JSONException e)
            {
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
