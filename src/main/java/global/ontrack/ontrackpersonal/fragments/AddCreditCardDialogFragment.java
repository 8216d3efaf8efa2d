/*
 * Collects a credit card's number, expiry month, expiry year and holder name in a dialog and sends
 * them as a request to add the card. Each field checks itself when it loses focus, which sets its
 * check icon and a boolean flag. The accept handler clears focus so those checks run, then reads
 * the four flags. When all four pass, the card type is derived from the number and
 * AddCreditCardTask is started with this fragment. Otherwise each failing field shows the bad
 * icon. creditCardAdded closes the dialog and asks the host PaymentsActivity to reload its cards.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.PaymentsActivity;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.AddCreditCardTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

public class AddCreditCardDialogFragment extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Tags attached to the two buttons so that a single onClick can tell them apart.
     */
    private static final String CANCEL = "CANCEL";
    private static final String ACCEPT = "ACCEPT";

    private EditText etCreditCardNumber;
    private ImageView ivCreditCardCheck;
    private ImageView ivCreditCardType;
    /**
     * numberOk, monthOk, yearOk and nameOk are written only in onFocusChange and start as false,
     * so a field the user never left after focusing counts as invalid on accept.
     */
    private boolean numberOk;
    private EditText etMonth;
    private ImageView ivCreditCardMonthCheck;
    private boolean monthOk;
    private EditText etYear;
    private ImageView ivCreditCardYearCheck;
    private boolean yearOk;
    private EditText etCreditCardName;
    private ImageView ivCreditCardNameCheck;
    private boolean nameOk;

    public AddCreditCardDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_credit_card, null);
        builder.setView(view);

        ivCreditCardType = (ImageView) view.findViewById(R.id.iv_credit_card_type);

        // Every input field uses this fragment as its focus listener, so its check runs in
        // onFocusChange when focus moves away from it.
        etCreditCardNumber = (EditText) view.findViewById(R.id.et_credit_card_number);
        etCreditCardNumber.setOnFocusChangeListener(this);
        ivCreditCardCheck = (ImageView) view.findViewById(R.id.iv_credit_card_check);

        etMonth = (EditText) view.findViewById(R.id.et_month);
        etMonth.setOnFocusChangeListener(this);
        ivCreditCardMonthCheck = (ImageView) view.findViewById(R.id.iv_credit_card_month_check);

        etYear = (EditText) view.findViewById(R.id.et_year);
        etYear.setOnFocusChangeListener(this);
        ivCreditCardYearCheck = (ImageView) view.findViewById(R.id.iv_credit_card_year_check);

        etCreditCardName = (EditText) view.findViewById(R.id.et_credit_card_name);
        etCreditCardName.setOnFocusChangeListener(this);
        ivCreditCardNameCheck = (ImageView) view.findViewById(R.id.iv_credit_card_name_check);

        Button bCancel = (Button) view.findViewById(R.id.b_cancel);
        bCancel.setTag(CANCEL);
        bCancel.setOnClickListener(this);

        Button bAccept = (Button) view.findViewById(R.id.b_accept);
        bAccept.setTag(ACCEPT);
        bAccept.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the activity behind the dialog to 60 percent, applied in onStart once the dialog's
        // window exists.
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    /**
     * Closes this dialog and asks the host to reload its card list; the cast requires the host
     * activity to be a PaymentsActivity, or a ClassCastException is thrown.
     */
    public void creditCardAdded() {
        Dialogs.getInstance().dismissDialog(getActivity(), this);
        ((PaymentsActivity) getActivity()).refreshCreditCards();
    }

    @Override
    public void onClick(View view) {
        String action = view.getTag().toString();
        if (action.equals(ACCEPT)) {
            // Clearing focus fires onFocusChange with focused false for whichever field held it,
            // so the flag of a field still being edited is updated before the flags are read
            // below.
            etCreditCardNumber.clearFocus();
            etMonth.clearFocus();
            etYear.clearFocus();
            etCreditCardName.clearFocus();

            ivCreditCardCheck.setFocusable(true);
            ivCreditCardCheck.setFocusableInTouchMode(true);
            if (numberOk && monthOk && yearOk && nameOk == true) {
                String number = etCreditCardNumber.getText().toString();
                // The card type is derived from the number, and the request is sent only when a
                // type is found.
                String type = ApplicationManager.getCreditCardTypeByNumber(number);
                // Expiry is sent as month/year: month 07 and year 25 give 07/25.
                String date = etMonth.getText().toString() + "/" +
                        etYear.getText().toString();
                String name = etCreditCardName.getText().toString();
                if (type != null) {
                    AddCreditCardTask addCreditCardTask =
                            new AddCreditCardTask(getActivity(), this);
                    // The request goes to the add-card endpoint as alternating key and value
                    // strings, with the user's role and person-role id taken from OnTrackManager.
                    addCreditCardTask.execute("ws/api/web/v1/payment/add-credit-card",
                            "role", OnTrackManager.getInstance().getUser().getRole(),
                            "fk_person_role", String.valueOf(OnTrackManager.getInstance()
                            .getUser().getFkPersonRole()),
                            "name_credit_card", name,
                            "franchise_credit_card", type,
                            "number_credit_card", number,
                            "date_credit_card", date);
                }
            } else {
                // Each invalid field shows the bad icon, including empty fields whose icon was
                // hidden, so the user sees every field that still blocks the submit.
                if (numberOk == false) {
                    ivCreditCardCheck.setVisibility(View.VISIBLE);
                    ivCreditCardCheck.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.bad_credit_card));
                }
                if (monthOk == false) {
                    ivCreditCardMonthCheck.setVisibility(View.VISIBLE);
                    ivCreditCardMonthCheck.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.bad_credit_card));
                }
                if (yearOk == false) {
                    ivCreditCardYearCheck.setVisibility(View.VISIBLE);
                    ivCreditCardYearCheck.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.bad_credit_card));
                }
                if (nameOk == false) {
                    ivCreditCardNameCheck.setVisibility(View.VISIBLE);
                    ivCreditCardNameCheck.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.bad_credit_card));
                }
            }

        } else if (action.equals(CANCEL)) {
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Checks run only when a field loses focus, and only for the view that lost it; gaining
        // focus changes nothing.
        if (focused == false) {
            if (view.getId() == R.id.et_credit_card_number) {
                if (!etCreditCardNumber.getText().toString().isEmpty()) {
                    ivCreditCardCheck.setVisibility(View.VISIBLE);
                    // checkCreditCard is evaluated on the same text for the check icon, the type
                    // image and numberOk, so all three agree. An invalid number shows the generic
                    // credit image instead of a brand image.
                    ivCreditCardCheck.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), Operations
                                    .checkCreditCard(etCreditCardNumber.getText().toString()) == false ? R.drawable.bad_credit_card : R.drawable.good_credit_card));
                    ivCreditCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), Operations.checkCreditCard(etCreditCardNumber.getText().toString()) ? ApplicationManager.getCreditCardImageResourceByNumber(etCreditCardNumber.getText().toString()) : R.drawable.credit));
                    numberOk = Operations.checkCreditCard(etCreditCardNumber.getText().toString());
                } else {
                    // An empty field hides its icon instead of marking it bad, but its flag is
                    // still false.
                    ivCreditCardCheck.setVisibility(View.GONE);
                    numberOk = false;
                }
            } else if (view.getId() == R.id.et_month) {
                if (!etMonth.getText().toString().isEmpty()) {
                    ivCreditCardMonthCheck.setVisibility(View.VISIBLE);
                    // Only exactly two characters are parsed: 07 gives 7 and passes, 13 or 00 fall
                    // outside 1 to 12 and fail, and 7 fails on length alone.
                    if (etMonth.getText().toString().length() == 2) {
                        int month = Integer.parseInt(etMonth.getText().toString());
                        ivCreditCardMonthCheck.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), month <= 0 || month > 12 ? R.drawable.bad_credit_card : R.drawable.good_credit_card));
                        monthOk = month <= 0 || month > 12 ? false : true;
                    } else {
                        ivCreditCardMonthCheck.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.bad_credit_card));
                        monthOk = false;
                    }
                } else {
                    ivCreditCardMonthCheck.setVisibility(View.GONE);
                    monthOk = false;
                }
            } else if (view.getId() == R.id.et_year) {
                if (!etYear.getText().toString().isEmpty()) {
                    ivCreditCardYearCheck.setVisibility(View.VISIBLE);
                    // The year must be two characters and above zero, so 25 passes, 00 fails, and
                    // 2025 fails on length.
                    if (etYear.getText().toString().length() == 2) {
                        int year = Integer.parseInt(etYear.getText().toString());
                        ivCreditCardYearCheck.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), year <= 0 ? R.drawable.bad_credit_card : R.drawable.good_credit_card));
                        yearOk = year <= 0 ? false : true;
                    } else {
                        ivCreditCardYearCheck.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.bad_credit_card));
                        yearOk = false;
                    }
                } else {
                    ivCreditCardYearCheck.setVisibility(View.GONE);
                    yearOk = false;
                }
            } else {
                // Any other focus loss is handled as the name field, the last of the four fields
                // registered; any non-empty name passes.
                if (!etCreditCardName.getText().toString().isEmpty()) {
                    ivCreditCardNameCheck.setVisibility(View.VISIBLE);
                    ivCreditCardNameCheck.setImageDrawable(ContextCompat
                            .getDrawable(getActivity(), R.drawable.good_credit_card));
                    nameOk = true;
                } else {
                    ivCreditCardNameCheck.setVisibility(View.GONE);
                    nameOk = false;
                }
            }
        }
    }
}
