/*
 * Requests a web checkout link off the UI thread and, on success, stores it on the user's pending
 * bills before it may open the link in a browser. The flow matches the card payment task: a
 * loading dialog, the POST, closing the dialog, then a status branch. On 201 the task sets a
 * listener on the shared Dialogs instance and shows a two-button dialog.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Bill;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWithWebCheckoutTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    /**
     * Must be an Activity, because the listener casts it to call finish.
     */
    private Context context;
    private LoadingDialogFragment progressDialog;

    public PayWithWebCheckoutTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if(result != null) {
            try {
                int responseCode  = result.first;
                // Parsed before the status check, so a body that is not JSON goes to the catch on
                // any status.
                final JSONObject responseJSON = new JSONObject(result.second);
                if (responseCode == 201) {
                    // A missing url key throws JSONException and shows the JSON error dialog
                    // instead. The value is final so the anonymous listener can capture it.
                    final String link = responseJSON.getString("url");
                    Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
                        @Override
                        public void onDialogButtonClick(boolean accepted) {
                            // Runs for either button. Every pending bill is marked with paid 7,
                            // stamped with the current time and given the link, whether or not the
                            // browser is opened.
                            for(Bill bill : OnTrackManager.getInstance().getUser().getPendingBills()) {
                                bill.setPaid(7);
                                bill.setPaymentDate(DateTime.now());
                                bill.setUrl(link);
                            }
                            // Only the button that reports accepted starts a view intent for the
                            // link. The Activity finishes in both cases.
                            if(accepted) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                context.startActivity(browserIntent);
                            }
                            ((Activity)context).finish();
                        }
                    });
                    Dialogs.getInstance().showAcceptCancelDialog(context, context.getString(R.string.ontrack_says), context.getString(R.string.payments_activity_successful_payment_other), context.getString(R.string.payments_activity_see_bill), context.getString(R.string.accept), false);
                } else if (responseCode == 422 || responseCode == 418) {
                    // Statuses 422 and 418 show the server's error, and 401 goes to session
                    // handling. Any other status shows nothing.
                    Dialogs.getInstance().showHTTPError(context, responseJSON);
                } else if (responseCode == 401) {
                    OnTrackManager.getInstance().invalidSession(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message),context.getString(R.string.accept), false);
            }
        }
    }
}
