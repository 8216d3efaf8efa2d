/*
 * Shows each bill with its dates and value formatted by Operations, its description, a nested row
 * per item and a pending-payment label. The label's text is chosen by the bill's paid code. For
 * codes 6 and 7 the label becomes clickable. The adapter is its own click listener: it reads the
 * row position back from the label's tag and opens the bill's URL with an ACTION_VIEW intent. The
 * bill list is kept by reference and indexed by the same position in getView and onClick, so the
 * two must agree on order.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Bill;
import global.ontrack.ontrackpersonal.entities.Item;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

public class BillsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<Bill> bills;
    private LayoutInflater inflater;

    public BillsAdapter(Context context, ArrayList<Bill> bills) {
        this.context = context;
        this.bills = bills;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bill_row, parent, false);
            holder = new ViewHolder();

            holder.tvDate = convertView.findViewById(R.id.tv_date);
            holder.tvDueDate = convertView.findViewById(R.id.tv_due_date);
            holder.tvDescription = convertView.findViewById(R.id.tv_description);
            holder.llItems = convertView.findViewById(R.id.ll_items);
            holder.tvPending = convertView.findViewById(R.id.tv_pending);
            holder.tvValue = convertView.findViewById(R.id.tv_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bill bill = bills.get(position);

        holder.tvDate.setText(Operations.parseDateDateFormatUserFriendly(bill.getDate()));
        holder.tvDueDate.setText(Operations.parseDateDateFormatUserFriendly(bill.getDueDate()));
        holder.tvDescription.setText(bill.getDescription());
        holder.tvValue.setText(Operations.getCurrencyFormat(bill.getValue()));

        // A recycled row still holds the previous bill's item rows, so they are removed before
        // rebuilding; without this they would pile up on each bind.
        holder.llItems.removeAllViews();
        for (int i = 0; i < bill.getItems().size(); i++) {
            Item item = bill.getItems().get(i);
            // The parent supplies layout params while attachToRoot is false, and the view is then
            // added to llItems by hand; items are numbered from 1, e.g. "1: description".
            View itemView = inflater.inflate(R.layout.item_row, parent, false);
            ((TextView) itemView.findViewById(R.id.tv_description)).setText((i + 1) + ": " + item.getDescription());
            ((TextView) itemView.findViewById(R.id.tv_value)).setText(Operations.getCurrencyFormat(item.getValue()));
            holder.llItems.addView(itemView);
        }

        // Codes 4 and 5 set text only. Codes 6 and 7 also add a see-bill suffix when a URL exists
        // and make the label clickable. Code 7 reuses the same pending text as code 5.
        if(bill.getPaid() == 4){
            holder.tvPending.setText(context.getString(R.string.payments_activity_pending_payment_credit_card));
        }else if(bill.getPaid() == 5){
            holder.tvPending.setText(context.getString(R.string.payments_activity_pending_payment_pse));
        }else if(bill.getPaid() == 6){
            holder.tvPending.setText(context.getString(R.string.payments_activity_pending_payment_other));
            // The suffix is added only when the URL is non-null, giving "pending text see-bill
            // text" with one space between.
            holder.tvPending.setText(holder.tvPending.getText().toString() + (bill.getUrl() != null ? " " + context.getString(R.string.payments_activity_see_bill) : ""));
            holder.tvPending.setOnClickListener(this);
            // The Integer position stored here is what onClick uses to find the bill.
            holder.tvPending.setTag(position);
        }else if(bill.getPaid() == 7){
            holder.tvPending.setText(context.getString(R.string.payments_activity_pending_payment_pse));
            holder.tvPending.setText(holder.tvPending.getText().toString() + (bill.getUrl() != null ? " " + context.getString(R.string.payments_activity_see_bill) : ""));
            holder.tvPending.setOnClickListener(this);
            holder.tvPending.setTag(position);
        }else{
            // Any other code clears text, listener and tag, so a recycled row does not keep a
            // previous bill's label or click target.
            holder.tvPending.setText("");
            holder.tvPending.setOnClickListener(null);
            holder.tvPending.setTag(null);
        }
        // The label takes space only for codes 4 to 7; GONE removes it from the layout for every
        // other code.
        holder.tvPending.setVisibility(bill.getPaid() == 4 || bill.getPaid() == 5 || bill.getPaid() == 6 || bill.getPaid() == 7 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds an Integer from getView, so toString followed by parseInt returns the same
        // position.
        int position = Integer.parseInt(v.getTag().toString());
        Bill bill = bills.get(position);
        // A bill without a URL is ignored; its label then also lacks the see-bill suffix.
        if (bill.getUrl() == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bill.getUrl()));
        context.startActivity(intent);
    }



    private class ViewHolder {
        private TextView tvDate;
        private TextView tvDueDate;
        private TextView tvDescription;
        private LinearLayout llItems;
        private TextView tvPending;
        private TextView tvValue;
    }
}
