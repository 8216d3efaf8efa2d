/*
 * Payment hub screen: it lists the user's vehicles and saved credit cards from the OnTrackManager
 * singleton and offers PSE, Baloto and Efecty as other payment methods. Every route to
 * PaymentSummaryActivity or to a card dialog first records the choice in the singleton's selected
 * card and selected payment method. onResume clears that choice back to no card and method 0.
 * While the screen is in the foreground, a Timer fetches the latest transactions through
 * GetBillsTask every minute. onResume starts it and onPause cancels it, so the two must stay
 * paired.
 */
package global.ontrack.ontrackpersonal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.CreditCardsAdapter;
import global.ontrack.ontrackpersonal.adapters.PaymentsVehiclesAdapter;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetBillsTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.Timer;
import java.util.TimerTask;

public class PaymentsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Button tags: onClick compares the clicked view's tag string against these to pick the
     * action.
     */
    private final static String ADD_CREDIT_CARD = "ADD_CREDIT_CARD";
    private final static String PSE_ACTION = "PSE_ACTION";
    private final static String BALOTO_ACTION = "BALOTO_ACTION";
    private final static String EFECTY_ACTION = "EFECTY_ACTION";
    /**
     * Payment method codes stored with setSelectedPaymentMethod. This class uses 0 to mean no
     * method chosen, either as the default or because a credit card was picked instead.
     */
    public final static int PSE = 1;
    public final static int BALOTO = 2;
    public final static int EFECTY = 3;

    private ListView lvVehicles;
    private ListView lvCreditCards;
    private TextView tvNoCreditCards;
    private LinearLayout llOtherPayments;

    /**
     * A new Timer is created on every onResume, because a cancelled Timer cannot schedule new
     * tasks.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        loadActionBar();
        loadActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Coming back from the summary screen or a dialog starts with no selection, so an earlier
        // card or method cannot carry into the next payment.
        OnTrackManager.getInstance().setSelectedCreditCard(null);
        OnTrackManager.getInstance().setSelectedPaymentMethod(0);

        ((PaymentsVehiclesAdapter) lvVehicles.getAdapter()).notifyDataSetChanged();
        ((CreditCardsAdapter) lvCreditCards.getAdapter()).notifyDataSetChanged();

        // The other-payment options appear only when the user has pending bills; an empty pending
        // list hides the whole block.
        llOtherPayments.setVisibility(OnTrackManager.getInstance().getUser().getPendingBills().isEmpty() ? View.GONE : View.VISIBLE);

        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's background thread, first after 60000 ms and then every 60000
                // ms. The task receives the endpoint followed by the fk_person_role key and the
                // user's value for it.
                new GetBillsTask(PaymentsActivity.this).execute("ws/api/web/v1/payment/get-last-transactions", "fk_person_role", String.valueOf(OnTrackManager.getInstance().getUser().getFkPersonRole()));
            }

        }, 60000, 60000);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops the periodic fetch while the screen is hidden; without this, each resume would
        // leave one more Timer running.
        timer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadActionBar()
    {
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadActivity()
    {
        lvVehicles = findViewById(R.id.lv_vehicles);
        // Both adapters are built once over the user's vehicle and card lists. Later updates in
        // this class only call notifyDataSetChanged on them and never set new adapters.
        lvVehicles.setAdapter(new PaymentsVehiclesAdapter(this, OnTrackManager.getInstance().getUser().getVehicles()));

        lvCreditCards = findViewById(R.id.lv_credit_cards);
        lvCreditCards.setAdapter(new CreditCardsAdapter(this, OnTrackManager.getInstance().getUser().getCreditCards()));
        lvCreditCards.setOnItemClickListener(this);

        tvNoCreditCards = findViewById(R.id.tv_no_credit_cards);
        // The empty-cards note is shown only when the user has no saved cards.
        tvNoCreditCards.setVisibility(OnTrackManager.getInstance().getUser().getCreditCards().isEmpty() ? View.VISIBLE : View.GONE);

        Button bAddCreditCard = findViewById(R.id.b_add_credit_card);
        bAddCreditCard.setTag(ADD_CREDIT_CARD);
        bAddCreditCard.setOnClickListener(this);

        Button bPse = findViewById(R.id.b_pse);
        bPse.setTag(PSE_ACTION);
        bPse.setOnClickListener(this);

        Button bBaloto = findViewById(R.id.b_baloto);
        bBaloto.setTag(BALOTO_ACTION);
        bBaloto.setOnClickListener(this);

        Button bEfecty = findViewById(R.id.b_efecty);
        bEfecty.setTag(EFECTY_ACTION);
        bEfecty.setOnClickListener(this);

        llOtherPayments = findViewById(R.id.ll_other_payments);
    }

    /**
     * Recomputes the empty-cards note as well as redrawing the card list. refresh instead redraws
     * the cards and recomputes the other-payments block.
     */
    public void refreshCreditCards()
    {
        tvNoCreditCards.setVisibility(OnTrackManager.getInstance().getUser().getCreditCards().isEmpty() ? View.VISIBLE : View.GONE);
        ((CreditCardsAdapter) lvCreditCards.getAdapter()).notifyDataSetChanged();
    }

    public void refresh()
    {
        ((CreditCardsAdapter) lvCreditCards.getAdapter()).notifyDataSetChanged();
        llOtherPayments.setVisibility(OnTrackManager.getInstance().getUser().getPendingBills().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        String tag = view.getTag().toString();

        if (tag.equals(ADD_CREDIT_CARD))
        {
            Dialogs.getInstance().showAddCreditCardDialog(this);
        }
        else if (tag.equals(PSE_ACTION))
        {
            // Each non-card method clears any selected card before setting its own code, so the
            // summary screen sees a single payment choice.
            OnTrackManager.getInstance().setSelectedCreditCard(null);
            OnTrackManager.getInstance().setSelectedPaymentMethod(PSE);
            startActivity(new Intent(this, PaymentSummaryActivity.class));
        }
        else if (tag.equals(BALOTO_ACTION))
        {
            OnTrackManager.getInstance().setSelectedCreditCard(null);
            OnTrackManager.getInstance().setSelectedPaymentMethod(BALOTO);
            startActivity(new Intent(this, PaymentSummaryActivity.class));
        }
        else if (tag.equals(EFECTY_ACTION))
        {
            OnTrackManager.getInstance().setSelectedCreditCard(null);
            OnTrackManager.getInstance().setSelectedPaymentMethod(EFECTY);
            startActivity(new Intent(this, PaymentSummaryActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The direct cast to CreditCard holds because this listener is attached only to the credit
        // card list. The method is reset to 0 so the card alone defines the choice.
        CreditCard creditCard = (CreditCard) adapterView.getItemAtPosition(position);
        OnTrackManager.getInstance().setSelectedCreditCard(creditCard);
        OnTrackManager.getInstance().setSelectedPaymentMethod(0);

        Dialogs.getInstance().showCreditCardActionsDialog(this);
    }
}
