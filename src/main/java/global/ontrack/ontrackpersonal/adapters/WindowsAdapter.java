/*
 * Lists time windows, each row showing its start and end joined by " - " and its distance followed
 * by " Km". Both times are formatted by Operations.parseDateTimeFormat. Rows are reused through a
 * ViewHolder kept as the view tag, so child views are looked up only once for each inflated row.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Window;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

public class WindowsAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Backing list; the row count and positions read it directly, so changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<Window> windows;

    public WindowsAdapter(Context context, ArrayList<Window> windows) {
        this.context = context;
        this.windows = windows;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return windows.size();
    }

    @Override
    public Object getItem(int position) {
        return windows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when the list offers no recycled row; otherwise it reuses the holder kept
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.window_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvWindowInformation = convertView.findViewById(R.id.tv_window_info);
            viewHolder.tvDistance = convertView.findViewById(R.id.tv_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Window window = windows.get(position);

        viewHolder.tvWindowInformation.setText(Operations.parseDateTimeFormat(window.getStartDate()) + " - " + Operations.parseDateTimeFormat(window.getEndDate()));
        // The distance is joined by string concatenation, so it appears as its value's string form
        // followed by the fixed unit text.
        viewHolder.tvDistance.setText(window.getDistance() + " Km");

        return convertView;
    }

    /**
     * Caches the time range and distance views of one row.
     */
    private class ViewHolder {

        public TextView tvWindowInformation;

        public TextView tvDistance;

    }

}
