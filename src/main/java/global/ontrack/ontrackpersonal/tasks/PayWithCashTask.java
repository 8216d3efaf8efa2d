/*
 * Registers a cash payment with a POST. When the server answers 201 with paid equal to 6, the task
 * asks whether to open the cash bill. The url_cash_bill link from the response is captured by a
 * dialog listener. When the listener fires, every pending bill of the current user gets paid 6,
 * the current time as payment date and that link, and then the calling activity finishes. A 422 or
 * 418 shows the server's error, and a 401 invalidates the session.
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

public class PayWithCashTask extends AsyncTask<String, Void, Pair<Integer, String>> {

    private Context context;

    private LoadingDialogFragment progressDialog;

    public PayWithCashTask(Context context) {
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
        return WebServicesManager.executeTask(context, true, "POST", params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        Dialogs.getInstance().dismissDialog(context, progressDialog);
        if (result == null) {
            return;
        }

        try {
            int statusCode = result.first;
            JSONObject response = new JSONObject(result.second);
            if (statusCode == 201) {
                // Both fields are read from the top level of the body, not from a nested data
                // object.
                JSONObject data = response;
                int paid = data.getInt("paid");
                // getString throws when url_cash_bill is absent, so a 201 without it ends in the
                // JSON error dialog whatever paid holds.
                String link = data.getString("url_cash_bill");

                // Any other paid value leaves the screen as it is, with no message.
                if (paid == 6) { // Pago en efectivo
                    // Set on the shared Dialogs instance before the dialog is shown, so the button
                    // press is delivered to this listener.
                    Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
                        @Override
                        public void onDialogButtonClick(boolean which) {
                            // Each pending bill is updated locally with the same values; no
                            // request is made for this.
                            for (Bill bill: OnTrackManager.getInstance().getUser().getPendingBills()) {
                                bill.setPaid(6);
                                bill.setPaymentDate(DateTime.now());
                                bill.setUrl(link);
                            }
                            // The link opens in an ACTION_VIEW activity only when the listener
                            // receives true. The activity finishes in both cases.
                            if (which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                context.startActivity(intent);
                            }
                            ((Activity) context).finish();
                        }
                    });
                    Dialogs.getInstance().showAcceptCancelDialog(
                            context,
                            context.getString(R.string.ontrack_says),
                            context.getString(R.string.payments_activity_successful_payment_other),
                            context.getString(R.string.payments_activity_see_bill),
                            context.getString(R.string.accept),
                            false
                    );
                }

            } else if (statusCode == 422 || statusCode == 418) {
                Dialogs.getInstance().showHTTPError(context, response);

            } else if (statusCode == 401) {
                OnTrackManager.getInstance().invalidSession(context);
            }
        } catch (JSONException e) {
            // The stack trace is logged before the generic JSON error dialog is shown.
            e.printStackTrace();
            Dialogs.getInstance().showAcceptDialog(
                    context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false
            );
        }
    }
}
