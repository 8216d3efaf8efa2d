/*
 * Fills a list with one row per vehicle of the user held by the OnTrackManager singleton. It reads
 * that list again on every call and keeps no copy, so the count, the items and the rows follow
 * whatever the current user holds. Each row shows the alias and plate, an associated-areas or
 * no-areas text, and a checked or unchecked icon. The icon depends on whether CreateAreaManager
 * already contains that vehicle's plate. Rows reuse a ViewHolder stored as the view's tag.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

public class AddAreaVehiclesAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * The inflater comes from the application-wide context, so the adapter takes no Context
     * argument; ApplicationManager must already hold a context when this runs.
     */
    public AddAreaVehiclesAdapter() {
        inflater = (LayoutInflater) ApplicationManager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return OnTrackManager.getInstance().getUser().getVehicles().size();
    }

    @Override
    public Object getItem(int position) {
        return OnTrackManager.getInstance().getUser().getVehicles().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to a vehicle only while the user's
        // vehicle list keeps its order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The instanceof test also inflates a fresh row when a recycled view carries some other
        // tag, so the cast in the else branch cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.add_area_vehicle_row, parent, false);
            holder = new ViewHolder();

            holder.tvRouteName = convertView.findViewById(R.id.tv_route_name);
            holder.tvRouteAreas = convertView.findViewById(R.id.tv_route_areas);
            holder.ivRouteSelected = convertView.findViewById(R.id.iv_route_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Vehicle vehicle = OnTrackManager.getInstance().getUser().getVehicles().get(position);

        holder.tvRouteName.setText(vehicle.getAlias() + " (" + vehicle.getPlate() + ")");
        // A null areas value selects the no-areas string; any non-null value is formatted into the
        // associated-areas string.
        if(vehicle.getAreas() != null){
            holder.tvRouteAreas.setText(ApplicationManager.getContext().getString(R.string.areas_activity_associated_areas, vehicle.getAreas()));
        }else{
            holder.tvRouteAreas.setText(ApplicationManager.getContext().getString(R.string.areas_activity_no_associated_areas));
        }
        // The icon is chosen again on every bind because a recycled row keeps its last drawable; a
        // change in CreateAreaManager shows only after getView runs again for that row.
        holder.ivRouteSelected.setImageDrawable(ContextCompat.getDrawable(ApplicationManager.getContext(), CreateAreaManager.getInstance().hasVehicle(vehicle.getPlate()) ? R.drawable.notification_checked : R.drawable.notification_unchecked));

        return convertView;
    }

    /**
     * Holds the three row views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView tvRouteName;
        private TextView tvRouteAreas;
        private ImageView ivRouteSelected;
    }
}
