/*
 * Lists the documents passed in, showing each one's type name, number and an expiration date
 * formatted by Operations in its user-friendly form. The list is kept by reference and read by
 * position. Rows reuse a ViewHolder stored in the view's tag.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

public class DocumentsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Document> documents;
    private LayoutInflater inflater;

    public DocumentsAdapter(Context c, ArrayList<Document> documents) {
        context = c;
        this.documents = documents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, tying it to a document only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Any non-null convertView is taken as a row of this adapter, since its tag is cast
        // without a check.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.document_row, parent, false);
            vh = new ViewHolder();

            vh.tvDocumentType = convertView.findViewById(R.id.tv_document_type);
            vh.tvNumber = convertView.findViewById(R.id.tv_number);
            vh.tvExpirationDate = convertView.findViewById(R.id.tv_expiration_date);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Document document = documents.get(position);

        // The document type must be non-null because its name is read directly.
        vh.tvDocumentType.setText(document.getDocumentType().getName());
        vh.tvNumber.setText(document.getNumber());
        // The expiration date is passed to Operations, which formats it the same way as bill
        // dates.
        vh.tvExpirationDate.setText(Operations.parseDateDateFormatUserFriendly(document.getExpirationDate()));

        return convertView;
    }

    /**
     * Caches the three row views, found once per inflated row.
     */
    private class ViewHolder {
        public TextView tvDocumentType;
        public TextView tvNumber;
        public TextView tvExpirationDate;
    }
}
