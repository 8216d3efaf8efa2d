/*
 * Summarises the user's pending bills and pays them all in one request. onCreate reads the shared
 * selection from OnTrackManager: a selected credit card wins, and with none the selected method
 * picks PSE, Baloto or, for any other value, Efecty. Both values are captured once and passed to
 * pay, which builds the list of bill ids and starts the card, web checkout or cash task with the
 * user's fk_person_role.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.BillsAdapter;
import global.ontrack.ontrackpersonal.entities.Bill;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.PayWithCashTask;
import global.ontrack.ontrackpersonal.tasks.PayWithCreditCardTask;
import global.ontrack.ontrackpersonal.tasks.PayWithWebCheckoutTask;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.json.JSONArray;

/**
 * Shows the pending bills, their total and the card or method chosen on the payments screen, and
 * pays them all with it; the pay tasks finish this screen.
 */
public class PaymentSummaryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_summary);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_payment_summary));

        User user = OnTrackManager.getInstance().getUser();
        ListView lvBills = findViewById(R.id.lv_bills);
        // Rows and total come from the same user, so they describe the bills that pay later sends.
        lvBills.setAdapter(new BillsAdapter(this, user.getPendingBills()));
        ((TextView) findViewById(R.id.tv_total)).setText(Operations.getCurrencyFormat(user.getBillsTotal()));

        ImageView ivPaymentMethod = findViewById(R.id.iv_payment_method);
        TextView tvPaymentMethod = findViewById(R.id.tv_payment_method);
        // Read once here; the pay button uses these captured values, not later changes to the
        // shared selection.
        CreditCard creditCard = OnTrackManager.getInstance().getSelectedCreditCard();
        int method = OnTrackManager.getInstance().getSelectedPaymentMethod();
        if (creditCard != null) {
            // The card's type chooses its brand image.
            ivPaymentMethod.setImageDrawable(ContextCompat.getDrawable(this, ApplicationManager.getCreditCardImageResource(creditCard.getType())));
            tvPaymentMethod.setText(creditCard.getNumber());
        } else {
            ivPaymentMethod.setVisibility(View.GONE);
            // Without a card the image is hidden and the text names the method; any method other
            // than PSE or Baloto is labelled Efecty.
            tvPaymentMethod.setText(method == PaymentsActivity.PSE ? R.string.payment_summary_activity_pse :
                    method == PaymentsActivity.BALOTO ? R.string.payment_summary_activity_baloto : R.string.payment_summary_activity_efecty);
        }

        findViewById(R.id.b_pay).setOnClickListener(view -> pay(creditCard, method));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void pay(CreditCard creditCard, int method) {
        String fkPersonRole = String.valueOf(OnTrackManager.getInstance().getUser().getFkPersonRole());
        // The ids of the bills shown, as a JSON array.
        JSONArray bills = new JSONArray();
        // Ids are added in pending-list order: bills with ids 12 and 15 give "[12,15]", an empty
        // list gives "[]".
        for (Bill bill : OnTrackManager.getInstance().getUser().getPendingBills()) {
            bills.put(bill.getId());
        }
        // Same priority as the summary above: a card beats any method.
        if (creditCard != null) {
            new PayWithCreditCardTask(this).execute("ws/api/web/v1/payment/pay-multiple-vehicle-bill-credit-card",
                    "fk_credit_card", String.valueOf(creditCard.getId()),
                    "fk_person_role", fkPersonRole,
                    "bills", bills.toString());
        } else if (method == PaymentsActivity.PSE) {
            // PSE goes through the web checkout endpoint.
            new PayWithWebCheckoutTask(this).execute("ws/api/web/v1/payment/web-checkout",
                    "fk_person_role", fkPersonRole,
                    "bills", bills.toString());
        } else {
            // Baloto sends "BALOTO"; every other method, Efecty included, sends "EFECTY".
            new PayWithCashTask(this).execute("ws/api/web/v1/payment/generate-cash-payu-invoice-multiple-vehicle-bill",
                    "fk_person_role", fkPersonRole,
                    "franchise_cash", method == PaymentsActivity.BALOTO ? "BALOTO" : "EFECTY",
                    "bills", bills.toString());
        }
    }
}
