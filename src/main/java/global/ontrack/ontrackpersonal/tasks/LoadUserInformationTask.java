/*
 * Fetches the signed-in user's profile, stores it through JSONManager, records when it was loaded
 * and replaces the current screen with MainActivity. LoginTask starts it after a successful login,
 * and the instanceof checks show it can also run from SplashScreenActivity. A missing result, a
 * status other than 200 or 401, and a JSON error each report the problem according to the caller.
 * The splash screen shows it inline through setError, and any other screen shows an accept dialog.
 * A 401 skips that and invalidates the session instead.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.activities.SplashScreenActivity;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUserInformationTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;

    private LoadingDialogFragment progressDialog;

    public LoadUserInformationTask(Context context) {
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
        return WebServicesManager.executeTask(context, true, "GET", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        // Unlike most tasks here, a null result is reported rather than ignored, using the same
        // splash-or-dialog choice as the other failures.
        if (result == null) {
            if (context instanceof SplashScreenActivity) {
                ((SplashScreenActivity) context).setError(context.getString(R.string.splash_screen_activity_internal_error));
            } else {
                Dialogs.getInstance().showAcceptDialog(
                        context,
                        context.getString(R.string.ontrack_says),
                        context.getString(R.string.ws_internal_error_message),
                        context.getString(R.string.accept),
                        false
                );
            }
            return;
        }

        try {
            int statusCode = result.first;
            JSONObject response = new JSONObject(result.second);
            if (statusCode == 200) {
                // The load time, in epoch milliseconds, is saved before the profile is parsed, so
                // it is recorded even if parsing then fails.
                OnTrackManager.getInstance().setLastCACOLoad(DateTime.now().getMillis());
                JSONManager.loadUserInformation(response, context);
                // Iniciar actividad principal
                Intent intent = new Intent(context, MainActivity.class);
                // The context must be an Activity. Finishing it after starting MainActivity
                // removes the login or splash screen from the back stack.
                context.startActivity(intent);
                ((Activity) context).finish();

            } else if (statusCode == 401) {
                OnTrackManager.getInstance().invalidSession(context);

            } else {
                // Any other status, 422 included, is shown as a generic internal error, not as the
                // server's message.
                if (context instanceof SplashScreenActivity) {
                    ((SplashScreenActivity) context).setError(context.getString(R.string.splash_screen_activity_internal_error));
                } else {
                    Dialogs.getInstance().showAcceptDialog(
                            context,
                            context.getString(R.string.ontrack_says),
                            context.getString(R.string.ws_internal_error_message),
                            context.getString(R.string.accept),
                            false
                    );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On the splash screen a JSON error shows the same internal-error text as other
            // failures. Other screens get the dedicated JSON error title and message.
            if (context instanceof SplashScreenActivity) {
                ((SplashScreenActivity) context).setError(context.getString(R.string.splash_screen_activity_internal_error));
            } else {
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
            }
        }
    }
}
