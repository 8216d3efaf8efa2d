/*
 * Lists vehicles with their picture, alias and plate. getCount, getItem and getView all read
 * displayedVehicles, which the constructor points at the same list as vehicles. getView reuses
 * rows through a ViewHolder kept as the row tag, and it asks the shared ImageLoader for the
 * picture or shows a default drawable.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Vehicle;

import java.util.ArrayList;

public class ProfileVehiclesAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * List the rows are read from; it starts as the very list object passed to the constructor, so
     * changes to that list show after notifyDataSetChanged.
     */
    private ArrayList<Vehicle> displayedVehicles;

    private ArrayList<Vehicle> vehicles;

    public ProfileVehiclesAdapter(Context context, ArrayList<Vehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        displayedVehicles = vehicles;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return displayedVehicles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return displayedVehicles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is offered; otherwise it takes the holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_vehicle_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.civVehicleImage = convertView.findViewById(R.id.civ_vehicle_image);
            viewHolder.tvAlias = convertView.findViewById(R.id.tv_vehicle_alias);
            viewHolder.tvPlate = convertView.findViewById(R.id.tv_vehicle_plate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Vehicle vehicle = displayedVehicles.get(position);

        // An empty URL selects the default vehicle picture; any other value is handed to
        // ImageLoader, which loads it into the circular view.
        if (!vehicle.getImageURL().equals("")) {
            ImageLoader.getInstance().displayImage(vehicle.getImageURL(), viewHolder.civVehicleImage);
        } else {
            viewHolder.civVehicleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_vehicle));
        }

        viewHolder.tvAlias.setText(vehicle.getAlias());
        viewHolder.tvPlate.setText(vehicle.getPlate());

        return convertView;
    }

    /**
     * Caches the row's picture, alias and plate views for reuse.
     */
    private class ViewHolder {

        public CircleImageView civVehicleImage;

        public TextView tvAlias;

        public TextView tvPlate;

    }

}
