/*
 * Posts a request to share a trip of the current vehicle. On 201 it records the shared trip for
 * the user and starts an ACTION_SEND intent with a plain-text message containing the trip link.
 * The share start, end and date mode are read from MainActivity, so they must be set there before
 * execute. The message is picked from one of three plural resources by date mode, with the trip's
 * length in whole hours as the quantity. A loading dialog brackets the request, and the share
 * dialog is closed only on success. A 400, 422 or 418 shows the server's error, and a 401 ends the
 * session.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.entities.SharedTrip;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectDateModeDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;

public class CreateTripTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    /**
     * Must be a MainActivity: the success branch reads the share dates and mode from it and starts
     * the send intent from it.
     */
    private Context context;
    private DialogFragment dialogFragment;
    /**
     * Shown in onPreExecute and dismissed first in onPostExecute on every path.
     */
    private LoadingDialogFragment progressDialog;

    public CreateTripTask (Context context, DialogFragment dialogFragment) {
        this.context = context;
        this.dialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute () {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (response != null) {
            try {
                int statusCode = response.first;
                // Parsed before the status check, so a body that is not JSON skips every branch
                // and shows the JSON error dialog.
                JSONObject json = new JSONObject(response.second);
                if (statusCode == HttpsURLConnection.HTTP_CREATED) {
                    Dialogs.getInstance().dismissDialog(context, dialogFragment);
                    // Storing informations about the trip
                    Pair<String, String> tripInfo = JSONManager.getSharedTripURL(json);
                    // The pair's first value is used as the trip name and the second as its URL.
                    String tripName = tripInfo.first;
                    String tripUrl = tripInfo.second;
                    DateTime shareStartDate = ((MainActivity) context).getShareStartDate();
                    DateTime shareEndDate = ((MainActivity) context).getShareEndDate();
                    // Recorded with the current vehicle's plate and the same start and end dates
                    // used in the message below.
                    OnTrackManager.getInstance().getUser().getSharedTrips().add(new SharedTrip(
                            tripName,
                            DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(),
                            shareStartDate,
                            shareEndDate,
                            tripUrl
                    ));
                    // Generating the e-mail's message according to the date selection
                    int hoursDuration = (int) ((shareEndDate.getMillis() - shareStartDate.getMillis()) / (60 * 60 * 1000));
                    // hoursDuration is the whole number of hours between start and end, truncated
                    // by integer division: 10:00 to 13:30 gives 12,600,000 ms / 3,600,000 = 3. It
                    // is passed both as the plural quantity and as the last format argument of
                    // each message.
                    String message;
                    // NOW passes the name, URL and hours. TODAY adds the formatted start time. Any
                    // other mode falls to the last branch, which adds the start date as well as
                    // the time.
                    if (((MainActivity) context).getShareDateMode() == ShareSelectDateModeDialogFragment.NOW) // Trip being shared begins now
                        message = context.getResources().getQuantityString(
                                R.plurals.main_activity_share_now_message,
                                hoursDuration,
                                OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName(),
                                tripUrl,
                                hoursDuration
                        );
                    else if (((MainActivity) context).getShareDateMode() == ShareSelectDateModeDialogFragment.TODAY) // Trip being shared begins any time today
                        message = context.getResources().getQuantityString(
                                R.plurals.main_activity_share_today_message,
                                hoursDuration,
                                OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName(),
                                Operations.parseDateTimeFormat(shareStartDate),
                                tripUrl,
                                hoursDuration
                        );
                    else // Trip being shared begins in a future day
                        message = context.getResources().getQuantityString(
                                R.plurals.main_activity_share_other_message,
                                hoursDuration,
                                OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName(),
                                Operations.parseShareDateFormat(shareStartDate),
                                Operations.parseDateTimeFormat(shareStartDate),
                                tripUrl,
                                hoursDuration
                        );

                    // The intent names no target, so the system chooses the app that sends it. The
                    // subject carries the user's full name.
                    Intent email = new Intent();
                    email.setAction(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.main_activity_share_email_subject, OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName()));
                    email.putExtra(Intent.EXTRA_TEXT, message);
                    email.setType("text/plain");
                    // Started from the activity context after the share dialog was dismissed at
                    // the top of this branch.
                    context.startActivity(email);
                } else if (statusCode == HttpsURLConnection.HTTP_BAD_REQUEST || statusCode == 422 || statusCode == 418) // Requisition failed
                    Dialogs.getInstance().showHTTPError(context, json);
                else if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) // User not logged
                    OnTrackManager.getInstance().invalidSession(context);
            } catch (JSONException e) {
                // The stack trace is logged before the user sees the JSON error dialog.
                e.printStackTrace();
                Dialogs.getInstance().showAcceptDialog(
                        context,
                        context.getString(R.string.ws_json_error_title),
                        context.getString(R.string.ws_json_error_message),
                        context.getString(R.string.accept),
                        false
                );
            }
        }
    }
}
