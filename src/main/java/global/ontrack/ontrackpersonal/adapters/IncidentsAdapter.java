/*
 * Shows incidents as rows of an icon, title, description and date, and filters them by text. Two
 * fields carry the data: incidents is the source list, and displayedIncidents is what getCount,
 * getItem and getView read. The constructor points both at the same list; a filter run builds a
 * new list of matches and swaps it into displayedIncidents. getView branches on the runtime
 * subclass (Alarm, FencedArea, Announcement, PeakAndPlate, ValidationFencedArea) to build the
 * text. Images are loaded from URLs through Universal Image Loader, with a default drawable when
 * the URL is empty.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Alarm;
import global.ontrack.ontrackpersonal.entities.Announcement;
import global.ontrack.ontrackpersonal.entities.FencedArea;
import global.ontrack.ontrackpersonal.entities.Incident;
import global.ontrack.ontrackpersonal.entities.PeakAndPlate;
import global.ontrack.ontrackpersonal.entities.ValidationFencedArea;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

public class IncidentsAdapter extends BaseAdapter implements Filterable {

    // GLOBAL variables
    private ArrayList<Incident> incidents;
    /**
     * The list currently shown; it is replaced each time filter results are published.
     */
    private ArrayList<Incident> displayedIncidents;
    private LayoutInflater inflater;
    // Context
    private Context context;

    /**
     * Both fields start as the same list reference, so until a filter runs, changes the caller
     * makes to that list appear in both.
     */
    public IncidentsAdapter(Context context, ArrayList<Incident> displayedIncidents) {
        this.context = context;
        this.incidents = displayedIncidents;
        this.displayedIncidents = displayedIncidents;
        // LayoutInflater
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the displayed list, so the count shrinks after filtering.
        return displayedIncidents.size();
    }

    @Override
    public Object getItem(int i) {
        return displayedIncidents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the ID, so IDs follow filtered positions, not incidents.
        return i;
    }

    /**
     * Caches the four child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvDate;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // The parent is passed only for layout params; attachToRoot false leaves adding the row to
        // the list.
        if (view == null) {
            holder = new ViewHolder();
            // LayoutInflater
            view = inflater.inflate(R.layout.incident_row, viewGroup, false);
            // Fill the view
            holder.ivImage = view.findViewById(R.id.iv_image);
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.tvDescription = view.findViewById(R.id.tv_description);
            holder.tvDate = view.findViewById(R.id.tv_date);
            // Set tag
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Taken from the filtered list, so position i matches what getCount reported.
        Incident incident = displayedIncidents.get(i);

        // Alarm
        if (incident instanceof Alarm) {
            // Alarms always get a priority icon and never load an image URL.
            Alarm alarm = (Alarm) incident;
            // Priority
            if (alarm.getPriority() == Alarm.LOW_PRIORITY) {
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.low_priority));
            } else if (alarm.getPriority() == Alarm.MEDIUM_PRIORITY) {
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.medium_priority));
            } else {
                // Any priority other than LOW_PRIORITY or MEDIUM_PRIORITY, including unexpected
                // values, gets the high-priority icon.
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.high_priority));
            }
            // General status alarm
            if (alarm.getType().equals("general_status")) {
                // Each status-change alarm builds its description as "<from text> -> <to text>",
                // using the OnTrackManager helper that matches its type. getType must not be null,
                // since equals is called on it.
                holder.tvTitle.setText(context.getString(R.string.alarm_general));
                holder.tvDescription.setText(OnTrackManager.getInstance().getGeneralStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getGeneralStatusText(context, alarm.getToValue()));
            }
            // GPS alarm
            else if (alarm.getType().equals("gps")) {
                holder.tvTitle.setText(context.getString(R.string.alarm_gps));
                holder.tvDescription.setText(OnTrackManager.getInstance().getGPSStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getGPSStatusText(context, alarm.getToValue()));
            }
            // GSM alarm
            else if (alarm.getType().equals("gsm_signal_strength")) {
                holder.tvTitle.setText(context.getString(R.string.alarm_gsm));
                holder.tvDescription.setText(OnTrackManager.getInstance().getGSMStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getGSMStatusText(context, alarm.getToValue()));
            }
            // Battery alarm
            else if (alarm.getType().equals("voltage_level")) {
                holder.tvTitle.setText(context.getString(R.string.alarm_battery));
                holder.tvDescription.setText(OnTrackManager.getInstance().getVoltageStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getVoltageStatusText(context, alarm.getToValue()));
            }
            // Charging alarm
            else if (alarm.getType().equals("charging")) {
                holder.tvTitle.setText(context.getString(R.string.alarm_charging));
                holder.tvDescription.setText(OnTrackManager.getInstance().getChargingStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getChargingStatusText(context, alarm.getToValue()));
            }
            // ACC alarm
            else if (alarm.getType().equals("acc")) {
                // The acc type looks only at the to value: 0 selects the off text, and any other
                // value selects the on text.
                if (alarm.getToValue() == 0) {
                    holder.tvTitle.setText(context.getString(R.string.alarm_acc_off));
                    holder.tvDescription.setText(context.getString(R.string.alarm_acc_off_message));
                } else {
                    holder.tvTitle.setText(context.getString(R.string.alarm_acc_on));
                    holder.tvDescription.setText(context.getString(R.string.alarm_acc_on_message));
                }
            }
            // Exceeded speed alarm
            else if (alarm.getType().equals("exceeded_speed")) {
                holder.tvTitle.setText(context.getString(R.string.alarm_exceeded_speed));
                // The limit comes from the session's current vehicle and its tracking device, not
                // from the alarm, so DeviceSessionManager must hold a current vehicle with a
                // tracking device.
                holder.tvDescription.setText(context.getString(R.string.alarm_exceeded_speed_message, alarm.getToValue(), DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getMaxSpeed()));
            }
            // Date and time
            holder.tvDate.setText(Operations.parseDateTimeFormat(alarm.getDate()));
        }
        // Fenced area incident
        else if (incident instanceof FencedArea) {
            // Alias and plate are read from the session's current vehicle; only the area name
            // comes from the incident.
            FencedArea fencedArea = (FencedArea) incident;
            // Fence in incident
            if (fencedArea.getAbbreviation().equals("FA-AFI")) {
                // Only the exact abbreviation "FA-AFI" gets the fence-in text; every other
                // abbreviation falls to the fence-out text.
                holder.tvTitle.setText(context.getString(R.string.fenced_area_fence_in_title));
                holder.tvDescription.setText(context.getString(R.string.fenced_area_fence_in_vehicle, DeviceSessionManager.getInstance().getCurrentVehicle().getAlias(), DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(), fencedArea.getArea().getName()));
            }
            // Fence out incident
            else {
                holder.tvTitle.setText(context.getString(R.string.fenced_area_fence_out_title));
                holder.tvDescription.setText(context.getString(R.string.fenced_area_fence_out_vehicle, DeviceSessionManager.getInstance().getCurrentVehicle().getAlias(), DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(), fencedArea.getArea().getName()));
            }
            // Image URL
            if (!fencedArea.getImageURL().equals("")) {
                // IMAGE
                ImageLoader.getInstance().displayImage(fencedArea.getImageURL(), holder.ivImage);
            } else {
                // An empty URL shows the default drawable. The URL must be non-null, because
                // equals is called on it. A non-empty URL is displayed asynchronously by
                // ImageLoader.
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_organization));
            }
            // Date and time
            holder.tvDate.setText(Operations.parseDateTimeFormat(fencedArea.getDate()));
        }
        // Announcement incident
        else if (incident instanceof Announcement) {
            Announcement announcement = (Announcement) incident;
            // Title and message are shown exactly as the announcement holds them.
            holder.tvTitle.setText(announcement.getTitle());
            holder.tvDescription.setText(announcement.getMessage());
            if (!announcement.getImageURL().equals("")) {
                ImageLoader.getInstance().displayImage(announcement.getImageURL(), holder.ivImage);
            } else {
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_organization));
            }
            holder.tvDate.setText(Operations.parseDateTimeFormat(announcement.getDate()));
        }
        // Peak and plate
        else if (incident instanceof PeakAndPlate) {
            PeakAndPlate peakAndPlate = (PeakAndPlate) incident;
            holder.tvTitle.setText(context.getString(R.string.peak_and_plate_title));
            // Uses only the global area name; no vehicle data is included.
            holder.tvDescription.setText(context.getString(R.string.peak_and_plate_message_without_vehicle, peakAndPlate.getGlobalAreaName()));
            // Image URL
            if (!peakAndPlate.getImageURL().equals("")) {
                // IMAGE
                ImageLoader.getInstance().displayImage(peakAndPlate.getImageURL(), holder.ivImage);
            } else {
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_organization));
            }
            // Date and time
            holder.tvDate.setText(Operations.parseDateTimeFormat(peakAndPlate.getDate()));
        }
        // Validation fenced area incident
        else if (incident instanceof ValidationFencedArea) {
            ValidationFencedArea validationFencedArea = (ValidationFencedArea) incident;
            // Validation area
            holder.tvTitle.setText(context.getString(R.string.validation_fenced_area_title));
            // Plate, alias and name come from the incident itself, unlike FencedArea, which reads
            // the session vehicle.
            holder.tvDescription.setText(context.getString(R.string.validation_fenced_area_message, validationFencedArea.getPlate(), validationFencedArea.getAlias(), validationFencedArea.getName()));
            // Image URL
            if (!validationFencedArea.getImageURL().equals("")) {
                // IMAGE
                ImageLoader.getInstance().displayImage(validationFencedArea.getImageURL(), holder.ivImage);
            } else {
                holder.ivImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_organization));
            }
            // Date and time
            holder.tvDate.setText(Operations.parseDateTimeFormat(validationFencedArea.getDate()));
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is swapped before notifying, so the redraw reads the new results.
                displayedIncidents = (ArrayList<Incident>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                ArrayList<Incident> filteredIncidents = new ArrayList<>();
                // When no source list is held, one is built from the elements currently displayed.
                if (incidents == null) {
                    incidents = new ArrayList<>(displayedIncidents);
                }
                // A null or empty constraint returns the source list itself, so every incident
                // shows again.
                if (prefix == null || prefix.length() == 0) {
                    results.count = incidents.size();
                    results.values = incidents;
                } else {
                    String incidentValue;
                    // The constraint is lowercased once, and each incident's filtering text is
                    // lowercased too, giving a case-insensitive substring match. For example,
                    // "Gps" becomes "gps" and matches any text containing "GPS".
                    prefix = prefix.toString().toLowerCase();
                    for (Incident incident : incidents) {
                        incidentValue = incident.getFilteringValues(context).toLowerCase();
                        if (incidentValue.contains(prefix.toString())) {
                            filteredIncidents.add(incident);
                        }
                    }
                    // The count is set to match the new list's size.
                    results.count = filteredIncidents.size();
                    results.values = filteredIncidents;
                }
                return results;
            }

        };
    }
}
