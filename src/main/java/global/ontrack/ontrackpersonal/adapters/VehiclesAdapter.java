/*
 * Backs a searchable list that mixes three kinds of rows: String section titles, Group entries and
 * Vehicle entries. getItemViewType picks the kind by runtime type, and getView inflates or reuses
 * a matching layout after checking the holder in the tag. The filter walks the full objects list
 * and builds a new list with only the matching vehicles and groups, each kind led by a title
 * string; an empty query restores the full list. All row calls read displayedObjects, so a result
 * shows only after publishResults swaps that field and calls notifyDataSetChanged.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Group;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;

import java.util.ArrayList;

public class VehiclesAdapter extends BaseAdapter implements Filterable {

    /**
     * View type ids returned by getItemViewType; they must stay in 0..getViewTypeCount()-1, which
     * is why that count is 3.
     */
    public static final int STRING = 0;

    public static final int GROUP = 1;

    public static final int VEHICLE = 2;

    private Context context;

    /**
     * Rows shown now; it starts as the same list as objects and is replaced by each filter run.
     */
    private ArrayList<Object> displayedObjects;

    /**
     * Full list that every filter run searches; the filter only assigns it when it is null.
     */
    private ArrayList<Object> objects;

    private LayoutInflater inflater;

    public VehiclesAdapter(Context context, ArrayList<Object> objects) {
        this.context = context;
        this.objects = objects;
        this.displayedObjects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a String or a Group is treated as a vehicle, and getView casts it
        // to Vehicle.
        if (displayedObjects.get(position) instanceof String) {
            return STRING;
        } else if (displayedObjects.get(position) instanceof Group) {
            return GROUP;
        }

        return VEHICLE;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants; the list keeps a separate pool of recycled views for
        // each type.
        return 3;
    }

    @Override
    public int getCount() {
        return displayedObjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return displayedObjects.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VEHICLE) {
            VehicleViewHolder viewHolder;
            // The instanceof check inflates a fresh row whenever the recycled view holds another
            // kind of holder, so the cast below cannot fail.
            if (convertView == null || !(convertView.getTag() instanceof VehicleViewHolder)) {
                convertView = inflater.inflate(R.layout.menu_vehicle_row, parent, false);
                viewHolder = new VehicleViewHolder();
                viewHolder.civVehicleImage = convertView.findViewById(R.id.civ_vehicle_image);
                viewHolder.tvAlias = convertView.findViewById(R.id.tv_vehicle_alias);
                viewHolder.tvPlate = convertView.findViewById(R.id.tv_vehicle_plate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VehicleViewHolder) convertView.getTag();
            }

            Vehicle vehicle = (Vehicle) displayedObjects.get(position);

            // An empty URL selects the default picture; any other URL is loaded by the shared
            // ImageLoader into the recycled view.
            if (!vehicle.getImageURL().equals("")) {
                ImageLoader.getInstance().displayImage(vehicle.getImageURL(), viewHolder.civVehicleImage);
            } else {
                // A load still running for the vehicle this row showed before must not land here.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.civVehicleImage);
                viewHolder.civVehicleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_vehicle));
            }

            viewHolder.tvAlias.setText(vehicle.getAlias());
            viewHolder.tvPlate.setText(vehicle.getPlate());
        } else if (getItemViewType(position) == GROUP) {
            GroupViewHolder viewHolder;
            if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
                convertView = inflater.inflate(R.layout.group_row, parent, false);
                viewHolder = new GroupViewHolder();
                viewHolder.tvIcon = convertView.findViewById(R.id.tv_icon);
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                viewHolder.tvInfo = convertView.findViewById(R.id.tv_info);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            Group group = (Group) displayedObjects.get(position);

            // Builds up to two initials from the group name: "north fleet east" gives "nf", which
            // is shown as "NF".
            String icon = "";
            for (String word : group.getName().split(" ")) {
                // Repeated or leading spaces yield empty parts
                if (word.isEmpty()) {
                    continue;
                }
                // Takes the first character of each non-empty word, and the loop stops once two
                // are collected.
                icon += word.substring(0, 1);
                if (icon.length() == 2) {
                    break;
                }
            }

            viewHolder.tvIcon.setText(icon.toUpperCase());
            viewHolder.tvName.setText(group.getName());

            // Exactly one plate picks the singular string; zero or more plates use the plural text
            // with the count, so 3 plates format that string with 3.
            if (group.getPlates().size() == 1) {
                viewHolder.tvInfo.setText(ApplicationManager.getContext().getString(R.string.main_activity_total_vehicles_one));
            } else {
                viewHolder.tvInfo.setText(ApplicationManager.getContext().getString(R.string.main_activity_total_vehicles_other, group.getPlates().size()));
            }
        } else {
            TitleViewHolder viewHolder;
            if (convertView == null || !(convertView.getTag() instanceof TitleViewHolder)) {
                convertView = inflater.inflate(R.layout.title_row, parent, false);
                viewHolder = new TitleViewHolder();
                viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TitleViewHolder) convertView.getTag();
            }

            // Title rows show their String item unchanged.
            String title = (String) displayedObjects.get(position);

            viewHolder.tvTitle.setText(title);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new Filter that keeps no state of its own and reads and writes the
        // adapter's fields. Per the Filter contract, performFiltering runs on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Object> filteredObjects = new ArrayList<>();

                // When no full list is set, a copy of the shown rows takes its place and becomes
                // the list every later search reads.
                if (objects == null) {
                    objects = new ArrayList<>(displayedObjects);
                }

                // A null or empty query returns the full list object itself, not a copy.
                if (constraint == null || constraint.length() == 0) {

                    results.count = objects.size();
                    results.values = objects;
                } else {
                    // Lower-casing the query and each plate, alias and name makes the match ignore
                    // case; contains matches anywhere, so "ab" finds the plate "XAB123".
                    constraint = constraint.toString().toLowerCase();
                    boolean vehiclesContainsString = false;
                    boolean groupsContainsString = false;
                    // Items keep their order from objects, and a title string goes in right before
                    // the first matching vehicle and before the first matching group. Strings in
                    // objects are skipped, so the old titles never carry over. For example, query
                    // "a" over [title, vehicle "Van", group "Alpha"] gives [vehicles title, Van,
                    // groups title, Alpha].
                    for (Object object : objects) {
                        if (object instanceof Vehicle) {
                            Vehicle vehicle = (Vehicle) object;
                            if (vehicle.getPlate().toLowerCase().contains(constraint.toString()) || vehicle.getAlias().toLowerCase().contains(constraint.toString())) {
                                if (!vehiclesContainsString) {
                                    filteredObjects.add(ApplicationManager.getContext().getString(R.string.main_activity_vehicles));
                                    vehiclesContainsString = true;
                                }
                                filteredObjects.add(vehicle);
                            }
                        } else if (object instanceof Group) {
                            Group group = (Group) object;
                            if (group.getName().toLowerCase().contains(constraint.toString())) {
                                if (!groupsContainsString) {
                                    filteredObjects.add(ApplicationManager.getContext().getString(R.string.main_activity_groups));
                                    groupsContainsString = true;
                                }
                                filteredObjects.add(group);
                            }
                        }
                    }

                    results.count = filteredObjects.size();
                    results.values = filteredObjects;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The field is replaced, not copied into, so the rows shown are whichever list the
                // filter returned.
                displayedObjects = (ArrayList<Object>) results.values;

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the picture, alias and plate views of a vehicle row; getView uses its type to tell
     * vehicle rows apart from other recycled rows.
     */
    private class VehicleViewHolder {

        public CircleImageView civVehicleImage;

        public TextView tvAlias;

        public TextView tvPlate;

    }

    /**
     * Caches the initials, name and vehicle count views of a group row.
     */
    private class GroupViewHolder {

        public TextView tvIcon;

        public TextView tvName;

        public TextView tvInfo;

    }

    /**
     * Caches the single text view of a section title row.
     */
    private class TitleViewHolder {

        public TextView tvTitle;

    }

}
