/*
 * Sends the login request as a POST built from the execute arguments. On 201 it stores the session
 * token, tags Crashlytics with the saved USER_LOGIN preference, and starts a
 * LoadUserInformationTask that fetches the profile and opens the main screen. A 401 or 422 shows
 * the server's error body. Unlike the other tasks, a 401 here does not invalidate the session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    // contexto de Android
    private Context context;

    private LoadingDialogFragment progressDialog;

    public LoginTask(Context context) {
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
        // The only task here that passes false as the second argument; the others pass true.
        return WebServicesManager.executeTask(context, false, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result == null) {
            // A null result closes the dialog with no message, leaving the login screen as it was.
            return;
        }
        try {
            int statusCode = result.first;
            JSONObject response = new JSONObject(result.second);
            if (statusCode == 201) {
                // The token is stored before the profile request below is started. The chained
                // task runs from onPostExecute on the UI thread, as AsyncTask.execute requires,
                // with the profile path followed by the app_version parameter and its value.
                JSONManager.setSessionToken(response);
                // Registrar usuario autenticado en Crashlytics
                FirebaseCrashlytics.getInstance().setUserId(OnTrackManager.getInstance().getSharedPreference("USER_LOGIN"));

                // De igual forma, debe obtenerse la información del usuario y hacer las respectivas
                // peticiones
                new LoadUserInformationTask(context).execute(
                        "ws/api/web/v1/personal-driver/profile", "app_version", "2.0.1");

            } else if (statusCode == 401 || statusCode == 422) {
                // Both statuses carry an error body from the server and are shown the same way.
                Dialogs.getInstance().showHTTPError(context, response);
            }
        } catch (JSONException e) {
            Dialogs.getInstance().showAcceptDialog(
                    context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false
            );
        }
    }
}
