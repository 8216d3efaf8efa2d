/*
 * Binds a logbook list to ListView rows, reusing row views through a tagged ViewHolder. It keeps
 * the caller's list itself, not a copy, so each getView reads that list's current contents.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

/**
 * Rows of a vehicle's logbook: title, date and person in charge.
 */
public class BlogEntriesAdapter extends BaseAdapter {
    private ArrayList<BlogEntry> blogEntries;
    private LayoutInflater inflater;

    public BlogEntriesAdapter(Context context, ArrayList<BlogEntry> blogEntries) {
        this.blogEntries = blogEntries;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return blogEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return blogEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are added or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated once and its views cached in the tag; a recycled row reuses that
        // holder and skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blog_entry_row, parent, false);
            vh = new ViewHolder();
            vh.tvTitle = convertView.findViewById(R.id.tv_title);
            vh.tvDate = convertView.findViewById(R.id.tv_date);
            vh.tvPerson = convertView.findViewById(R.id.tv_person);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Each bind rewrites all three fields, so a recycled row keeps nothing from its previous
        // entry.
        BlogEntry blogEntry = blogEntries.get(position);
        vh.tvTitle.setText(blogEntry.getTitle());
        vh.tvDate.setText(Operations.parseDateDateFormatUserFriendly(blogEntry.getDate()));
        vh.tvPerson.setText(blogEntry.getPerson());

        return convertView;
    }

    private class ViewHolder {
        public TextView tvTitle;
        public TextView tvDate;
        public TextView tvPerson;
    }
}
