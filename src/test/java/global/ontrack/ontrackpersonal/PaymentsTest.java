/*
 * Robolectric tests of the payments screen against the StubServer: paying pending bills with a
 * stored card, through an online checkout link, or by cash voucher, and adding, preferring and
 * deleting cards. open enters the screen from the signed-in main screen; tap clicks and returns
 * the activity current after settling, so tests can check where a flow ends. bill and cards read
 * the server's data again on each call, and opened returns the last intent sent outside the app.
 * load runs the bills task directly, so a test sees the server's state without waiting for the
 * timer.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.activities.PaymentSummaryActivity;
import global.ontrack.ontrackpersonal.activities.PaymentsActivity;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetBillsTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /** Closes the screens, so no payments screen's bill timer outlives the test. */
    @After
    public void close() {
        // Finishing from the top until no activity is left stops the payments screen's bill timer,
        // so it cannot fire into the next test.
        while (Host.current() != null) {
            Host.current().finish();
            Host.settle(100);
        }
    }

    private static Activity open() throws Exception {
        Jobs.signedIn().findViewById(R.id.ll_payments).performClick();
        return Host.settle(1500);
    }

    private static Dialog last() {
        return Host.dialogs().get(Host.dialogs().size() - 1);
    }

    private static Activity tap(View v) {
        v.performClick();
        return Host.settle(3000);
    }

    private static View row(int list, int i) {
        ListView lv = Host.current().findViewById(list);
        // A fresh row view from the adapter reflects its current data rather than what was drawn
        // earlier.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static JSONObject bill() throws Exception {
        // Index 1 is the bill these tests pay and check.
        return StubServer.start().db().getJSONArray("bills").getJSONObject(1);
    }

    private static JSONArray cards() throws Exception {
        return StubServer.start().db().getJSONArray("credit_cards");
    }

    private static String opened() {
        return Host.outside.get(Host.outside.size() - 1).getDataString();
    }

    private static boolean payable(Activity a) {
        // The other-payments block being visible is what these tests treat as bills still to pay.
        return a.findViewById(R.id.ll_other_payments).getVisibility() == View.VISIBLE;
    }

    /** Loads the bills as the screen's timer does. */
    private static void load(Activity a) {
        // Passes the signed-in user's fk_person_role so the server answers with that user's
        // transactions, from which the user's pending bills are refreshed.
        new GetBillsTask(a).execute("ws/api/web/v1/payment/get-last-transactions", "fk_person_role", String.valueOf(OnTrackManager.getInstance().getUser().getFkPersonRole()));
        Host.settle(2000);
    }

    private static void type(int id, String text) {
        EditText et = last().findViewById(id);
        // Focus is requested before the text is set, so the field is the focused one when it
        // changes.
        et.requestFocus();
        et.setText(text);
    }

    @Test
    public void thePendingBillsArePaidWithThePreferredCardAndShowPaidOnTheNextLoad() throws Exception {
        Activity a = open();
        assertTrue(payable(a));
        Activity s = tap(row(R.id.lv_credit_cards, 0).findViewById(R.id.b_pay));
        // The summary masks the card to its last four digits and shows the service fee and the
        // total.
        assertTrue(Host.texts().containsAll(Arrays.asList("************4242", "Mensualidad actual del servicio", "$39,900.00")));
        tap(s.findViewById(R.id.b_pay));
        assertTrue(Host.texts().contains("El pago se realizó"));
        // Accepting the success message returns to the same payments screen instance a.
        assertEquals(a, tap(last().findViewById(R.id.tv_positive)));
        assertEquals(1, bill().getInt("paid"));
        // The next load must empty the pending bills, hide the other payments and hide the row's
        // pay button.
        load(a);
        assertTrue(OnTrackManager.getInstance().getUser().getPendingBills().isEmpty());
        assertFalse(payable(a));
        assertEquals(View.GONE, row(R.id.lv_credit_cards, 0).findViewById(R.id.b_pay).getVisibility());
    }

    @Test
    public void theBillsLoadShowsWhatTheServerHolds() throws Exception {
        Activity a = open();
        bill().put("paid", 1);
        load(a);
        assertFalse(payable(a));
    }

    @Test
    public void pseOpensTheCheckoutLinkAndThePendingBillOpensItAgain() throws Exception {
        Activity a = open();
        Activity s = tap(a.findViewById(R.id.b_pse));
        assertTrue(Host.texts().contains("PSE"));
        tap(s.findViewById(R.id.b_pay));
        tap(last().findViewById(R.id.tv_positive));
        assertEquals(7, bill().getInt("paid"));
        assertTrue(opened().contains("/payments/checkout/"));
        // The link opened outside the app must be exactly the url the server stored on the bill.
        assertEquals(bill().getString("url"), opened());

        tap(a.findViewById(R.id.b_pse));
        // Clearing the list before the second visit means opened can only return a link opened
        // from the pending row.
        Host.outside.clear();
        TextView pending = row(R.id.lv_bills, 0).findViewById(R.id.tv_pending);
        assertEquals("Pago PSE pendiente Ver factura", pending.getText().toString());
        tap(pending);
        assertEquals(bill().getString("url"), opened());
    }

    @Test
    public void cashByEachNetworkOpensItsVoucher() throws Exception {
        Activity a = open();
        for (String network : new String[]{"BALOTO", "EFECTY"}) {
            // Each network has its own button; the summary title checked next is the network name
            // with only its first letter in upper case.
            Activity s = tap(a.findViewById(network.equals("BALOTO") ? R.id.b_baloto : R.id.b_efecty));
            assertTrue(Host.texts().contains(network.charAt(0) + network.substring(1).toLowerCase()));
            tap(s.findViewById(R.id.b_pay));
            assertEquals(a, tap(last().findViewById(R.id.tv_positive)));
            assertEquals(6, bill().getInt("paid"));
            // The voucher link must contain the network name in upper case between the cash path
            // and a slash.
            assertTrue(opened().contains("/payments/cash/" + network + "/"));
            assertEquals(bill().getString("url"), opened());
        }
    }

    @Test
    public void aCardTheServerRefusesShowsItsErrorAndLeavesTheBillsPending() throws Exception {
        open();
        // The card at row 1 is refused by the server: the app stays on the summary screen and the
        // bill stays unpaid.
        Activity s = tap(row(R.id.lv_credit_cards, 1).findViewById(R.id.b_pay));
        tap(s.findViewById(R.id.b_pay));
        assertTrue(Host.texts().contains("La tarjeta fue rechazada."));
        assertEquals(PaymentSummaryActivity.class, Host.current().getClass());
        assertEquals(0, bill().getInt("paid"));
    }

    @Test
    public void aLuhnInvalidNumberIsRefusedAndAValidCardIsAdded() throws Exception {
        Activity a = open();
        tap(a.findViewById(R.id.b_add_credit_card));
        // This number fails the Luhn check (the valid 4111111111111111 with its last digit raised
        // by one), so after Accept the dialog stays open and no card is stored.
        type(R.id.et_credit_card_number, "4111111111111112");
        type(R.id.et_month, "09");
        type(R.id.et_year, "29");
        type(R.id.et_credit_card_name, "ANA PEREZ");
        tap(last().findViewById(R.id.b_accept));
        assertTrue(Host.texts().contains("Nueva tarjeta"));
        assertEquals(2, cards().length());

        // 5105105105105100 passes the Luhn check; the month is typed again while the year and name
        // from the first try are kept.
        type(R.id.et_credit_card_number, "5105105105105100");
        type(R.id.et_month, "09");
        tap(last().findViewById(R.id.b_accept));
        assertEquals(0, Host.dialogs().size());
        assertEquals("5100", cards().getJSONObject(2).getString("last_four"));
        // The expiry is stored as month and two-digit year joined by a slash.
        assertEquals("09/29", cards().getJSONObject(2).getString("expires"));
        assertEquals("************5100", ((TextView) row(R.id.lv_credit_cards, 2).findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void aCardIsMadePreferredAndAnotherDeleted() throws Exception {
        Activity a = open();
        ListView lv = a.findViewById(R.id.lv_credit_cards);
        // A null view is enough here; the item click at position 1 opens that card's options
        // dialog.
        lv.performItemClick(null, 1, 1);
        Host.settle(1000);
        tap(last().findViewById(R.id.b_make_preferred));
        tap(last().findViewById(R.id.tv_positive));
        // Making card 1 preferred clears the flag on card 0, and the row icons must follow.
        assertEquals(1, cards().getJSONObject(1).getInt("default"));
        assertEquals(0, cards().getJSONObject(0).getInt("default"));
        assertEquals(View.VISIBLE, row(R.id.lv_credit_cards, 1).findViewById(R.id.iv_preferred).getVisibility());
        assertEquals(View.GONE, row(R.id.lv_credit_cards, 0).findViewById(R.id.iv_preferred).getVisibility());

        lv.performItemClick(null, 0, 0);
        Host.settle(1000);
        tap(last().findViewById(R.id.b_delete));
        tap(last().findViewById(R.id.tv_positive));
        assertEquals(1, cards().length());
        // Deleting row 0 leaves only the card with id 62, and the list on the same screen shrinks
        // to one row.
        assertEquals(62, cards().getJSONObject(0).getInt("id"));
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(PaymentsActivity.class, Host.current().getClass());
    }
}
