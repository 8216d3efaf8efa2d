/*
 * Sends a card payment request off the UI thread and applies the result to the in-memory user once
 * the person acknowledges a dialog. onPreExecute shows a loading dialog, doInBackground runs the
 * POST, and onPostExecute closes it and branches on the HTTP status. On 201 the body's paid field
 * picks the completed or pending path. Each path registers a listener on the shared Dialogs
 * instance and then shows an accept dialog, and that listener updates the pending bills and
 * finishes the hosting Activity.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Bill;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWithCreditCardTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    /**
     * Must be an Activity, because the dialog callbacks cast it to Activity to call finish.
     */
    private Context context;
    private LoadingDialogFragment progressDialog;

    public PayWithCreditCardTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = Dialogs.getInstance().showLoadingDialog(context, context.getString(R.string.loading));
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // The caller's params are forwarded unchanged as the request arguments; the pair comes
        // back with the status code first and the body second.
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Closed before any branch, so the loading dialog goes away even when result is null or
        // parsing fails.
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if(result != null) {
            try {
                int responseCode  = result.first;
                // The body is parsed before the status is checked, so a non-JSON body on any
                // status goes straight to the catch.
                JSONObject responseJSON = new JSONObject(result.second);
                if (responseCode == 201) {
                    // A missing paid key throws JSONException and ends in the JSON error dialog. A
                    // 201 whose paid is neither 1 nor 4 shows nothing further.
                    int paid = responseJSON.getInt("paid");
                    // 1: payment completed
                    if(paid == 1) {
                        // Set before the dialog is shown, so the button press finds this callback;
                        // the changes below happen only after that press.
                        Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
                            @Override
                            public void onDialogButtonClick(boolean accepted) {
                                // On a completed payment every pending bill gets paid 1 and the
                                // current time, each vehicle's service date is cleared, and the
                                // Activity closes.
                                OnTrackManager.getInstance().getUser().setSubscriptionStatus(0);
                                OnTrackManager.getInstance().getUser().setHasService(true);
                                for (Bill bill : OnTrackManager.getInstance().getUser().getPendingBills()) {
                                    bill.setPaid(1);
                                    bill.setPaymentDate(DateTime.now());
                                }
                                for (Vehicle vehicle : OnTrackManager.getInstance().getUser().getVehicles()) {
                                    vehicle.setServiceDate(null);
                                }
                                ((Activity)context).finish();
                            }
                        });
                        Dialogs.getInstance().showAcceptDialogWithEvent(context, context.getString(R.string.ontrack_says), context.getString(R.string.payments_activity_successful_payment), context.getString(R.string.accept), false);
                    // 4: payment pending
                    } else if (paid == 4) {
                        Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
                            @Override
                            public void onDialogButtonClick(boolean accepted) {
                                for (Bill bill : OnTrackManager.getInstance().getUser().getPendingBills()) {
                                    // A pending payment marks bills with 4 and leaves the
                                    // subscription status, service flag and vehicles as they were.
                                    bill.setPaid(4);
                                    bill.setPaymentDate(DateTime.now());
                                }
                                ((Activity)context).finish();
                            }
                        });
                        Dialogs.getInstance().showAcceptDialogWithEvent(context, context.getString(R.string.ontrack_says), context.getString(R.string.payments_activity_pending_payment), context.getString(R.string.accept), false);
                    }
                } else if (responseCode == 422 || responseCode == 418) {
                    // Statuses 422 and 418 show the server's error. Any status not listed here
                    // shows nothing once the loading dialog is gone.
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
