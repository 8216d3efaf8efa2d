/*
 * Lists the saved credit cards passed in, one row each with number, type image, expiration date,
 * preferred marker and pay button. The pay button is shown only while the current user held by
 * OnTrackManager has pending bills. Pressing it stores that card and payment method 0 in the
 * OnTrackManager singleton, then starts PaymentSummaryActivity. The selection is therefore in
 * place before the summary screen starts.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.PaymentSummaryActivity;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

import java.util.ArrayList;

public class CreditCardsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<CreditCard> creditCards;
    private LayoutInflater inflater;

    public CreditCardsAdapter(Context c, ArrayList<CreditCard> creditCards) {
        context = c;
        this.creditCards = creditCards;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return creditCards.size();
    }

    @Override
    public Object getItem(int position) {
        return creditCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreditCardViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.credit_card_row, parent, false);
            vh = new CreditCardViewHolder();

            vh.tvNumber = convertView.findViewById(R.id.tv_number);
            vh.bPay = convertView.findViewById(R.id.b_pay);
            vh.ivType = convertView.findViewById(R.id.iv_type);
            vh.tvExpirationDate = convertView.findViewById(R.id.tv_expiration_date);
            vh.ivPreferred = convertView.findViewById(R.id.iv_preferred);

            convertView.setTag(vh);
        } else {
            vh = (CreditCardViewHolder) convertView.getTag();
        }

        CreditCard creditCard = creditCards.get(position);

        vh.tvNumber.setText(creditCard.getNumber());
        // ApplicationManager.getCreditCardImageResource maps the card type to the drawable shown.
        vh.ivType.setImageDrawable(ContextCompat.getDrawable(context, ApplicationManager.getCreditCardImageResource(creditCard.getType())));
        vh.tvExpirationDate.setText(creditCard.getExpirationDate());
        // GONE removes the marker's space for non-preferred cards instead of leaving a gap.
        vh.ivPreferred.setVisibility(creditCard.isPreferred() ? View.VISIBLE : View.GONE);

        // Listener and tag are set on every bind so a recycled button always points at the card
        // now in that row.
        vh.bPay.setOnClickListener(this);
        vh.bPay.setTag(position);
        // Re-evaluated per bind from the user's pending bills; an empty list hides the button on
        // every row.
        vh.bPay.setVisibility(OnTrackManager.getInstance().getUser().getPendingBills().isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The position tag set in getView picks the card from the same list.
        CreditCard creditCard = creditCards.get(Integer.parseInt(v.getTag().toString()));

        OnTrackManager.getInstance().setSelectedCreditCard(creditCard);
        // Payment method 0 is recorded together with the chosen card before the next screen opens.
        OnTrackManager.getInstance().setSelectedPaymentMethod(0);

        Intent intent = new Intent(context, PaymentSummaryActivity.class);
        context.startActivity(intent);
    }

    private class CreditCardViewHolder {
        private TextView tvNumber;
        private Button bPay;
        private ImageView ivType;
        private TextView tvExpirationDate;
        private ImageView ivPreferred;
    }
}
