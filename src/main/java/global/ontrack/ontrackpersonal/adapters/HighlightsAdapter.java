/*
 * Adapts a mixed list of incidents and tracked points into rows of highlight_row, each showing a
 * name, a formatted date and a vertical line. Rows are inflated only when the list offers no
 * recycled view, and the child views are then found once and kept in a ViewHolder stored as the
 * row's tag. getView takes its text from the element's runtime type. It then picks the line's
 * drawable and margins from the row's position, so that the first, last, middle or only row gets
 * its own border shape.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Alarm;
import global.ontrack.ontrackpersonal.entities.Incident;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

public class HighlightsAdapter extends BaseAdapter {

    // GLOBAL variables
    private ArrayList<Object> events;
    /**
     * Obtained once from the context's system service and reused for every new row.
     */
    private LayoutInflater inflater;
    // Context
    private Context context;

    /**
     * The list is held by reference, not copied. Every element must be an Incident or a
     * TrackedPoint, because getView casts anything that is not an Incident to TrackedPoint.
     */
    public HighlightsAdapter(Context context, ArrayList<Object> events) {
        this.context = context;
        this.events = events;
        // LayoutInflater
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so an ID follows the slot rather than the element when
        // the list changes.
        return i;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView tvEventName;
        public TextView tvEventDate;
        public View vLine;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // Passing the parent with attachToRoot false lets the parent's layout params apply, while
        // the list itself adds the row.
        if (view == null) {
            holder = new ViewHolder();
            // LayoutInflater
            view = inflater.inflate(R.layout.highlight_row, viewGroup, false);
            // Fill the view
            holder.tvEventName = view.findViewById(R.id.tv_event_name);
            holder.tvEventDate = view.findViewById(R.id.tv_event_date);
            holder.vLine = view.findViewById(R.id.v_line);
            // Set tag
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (events.get(i) instanceof Incident) {
            Incident event = (Incident) events.get(i);
            // Alarm incident
            if (event.getAbbreviation().startsWith("AL")) {
                // Get the alarm
                Alarm alarm = (Alarm) event;
                // Only incidents whose abbreviation starts with "AL" get a name here, and they are
                // cast to Alarm, so such an incident must be an Alarm instance; the text comes
                // from OnTrackManager, keyed by abbreviation and alarm value.
                holder.tvEventName.setText(OnTrackManager.getInstance().getIncidentInformation(event.getAbbreviation(), alarm.getValue()));
            }
            // Date and time
            holder.tvEventDate.setText(Operations.parseDateTimeFormat(event.getDate()));
        } else {
            TrackedPoint trackedPoint = (TrackedPoint) events.get(i);
            // A point with no address shows the loading text and also stores it as its address, so
            // later calls take the else branch and keep showing that text until something else
            // replaces the address.
            if (trackedPoint.getAddress() == null) {
                holder.tvEventName.setText(context.getString(R.string.main_activity_loading_address));
                trackedPoint.setAddress(context.getString(R.string.main_activity_loading_address));
            } else {
                holder.tvEventName.setText(trackedPoint.getAddress());
            }
            holder.tvEventDate.setText(Operations.parseDateTimeFormat(trackedPoint.getDate()));
        }

        // Set the corresponding line
        if (events.size() == 1) {
            // Set the rectangle border
            holder.vLine.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_rectangle_single));
            // Get the layout parameter
            ((ViewGroup.MarginLayoutParams) holder.vLine.getLayoutParams()).setMargins(0, 10, 0, 10);
            // requestLayout is needed because changing the layout params in place does not trigger
            // a new layout pass. Each branch sets all four margins (in pixels), so a recycled row
            // never keeps margins from its previous position. With three events: row 0 gets the
            // top drawable and a top margin of 10, row 1 gets the plain drawable with no margins,
            // and row 2 gets the bottom drawable and a bottom margin of 10. A single event gets
            // both margins.
            holder.vLine.requestLayout();
        } else if (i == 0) {
            // Set the rectangle border
            holder.vLine.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_rectangle_top));
            // Get the layout parameter
            ((ViewGroup.MarginLayoutParams) holder.vLine.getLayoutParams()).setMargins(0, 10, 0, 0);
            holder.vLine.requestLayout();
        } else if (i == (events.size() - 1)) {
            // Set the rectangle border
            holder.vLine.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_rectangle_bottom));
            // Get the layout parameter
            ((ViewGroup.MarginLayoutParams) holder.vLine.getLayoutParams()).setMargins(0, 0, 0, 10);
            holder.vLine.requestLayout();
        } else {
            // Set the rectangle border
            holder.vLine.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_rectangle));
            // Get the layout parameter
            ((ViewGroup.MarginLayoutParams) holder.vLine.getLayoutParams()).setMargins(0, 0, 0, 0);
            holder.vLine.requestLayout();
        }

        return view;
    }
}
