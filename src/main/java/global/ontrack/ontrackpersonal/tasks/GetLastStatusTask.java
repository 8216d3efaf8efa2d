/*
 * Fetches the date of the last status report and sets the GPS status of the selected profile
 * vehicle's tracking device from it. onPreExecute shows a loading dialog and doInBackground sends
 * a GET through WebServicesManager.executeTask. onPostExecute closes the dialog and parses the
 * body as a JSON object. On 200 it compares the report date with the current time against a
 * 15-minute limit. It only sets the status and does not refresh any view.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.TrackingDevice;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLastStatusTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;
    /**
     * Opened before the request and closed first in onPostExecute, so it closes even when the
     * result is null.
     */
    private LoadingDialogFragment progressDialog;

    public GetLastStatusTask(Context context) {
        this.context = context;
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
                JSONObject responseBody;

                statusCode = result.first;
                // A body that is not a JSON object leads to the JSON error dialog whatever the
                // status; the exception is not printed.
                responseBody = new JSONObject(result.second);
                if (statusCode == 200) {
                    //Success request
                    long trackDiference;
                    DateTime trackDate;
                    trackDate = JSONManager.getLastStatusDate(responseBody);
                    // Elapsed time in milliseconds. For example, a report 10 minutes old gives
                    // 600000, which is below 900000 and so sets GPS_OK. A report exactly 15
                    // minutes old gives 900000, which sets GPS_NOT_WORKING. A report dated in the
                    // future gives a negative difference and also sets GPS_OK.
                    trackDiference = DateTime.now().getMillis() - trackDate.getMillis();
                    //Difference in milliseconds. If the last report is older than 15 minutes it is in lost state
                    if (trackDiference < 900000)
                        OnTrackManager.getInstance().getSelectedProfileVehicle().getTrackingDevice().setStatus(TrackingDevice.GPS_OK);
                    else OnTrackManager.getInstance().getSelectedProfileVehicle().getTrackingDevice().setStatus(TrackingDevice.GPS_NOT_WORKING);
                } else if (statusCode == 422) {
                    //Show error from webservice
                    Dialogs.getInstance().showHTTPError(context, responseBody);
                } else if (statusCode == 401) {
                    // Codes other than 200, 422 and 401 leave the device status unchanged, with no
                    // message.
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
