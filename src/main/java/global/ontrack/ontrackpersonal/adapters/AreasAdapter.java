/*
 * Binds each Area from the list given at construction to a row showing its name, fence-in or
 * fence-out type, radius, a static map and its vehicles. The map is built in four steps. The
 * area's circle is approximated as a polygon by Operations.coordinatesForCircle and encoded with
 * PolyUtil. The encoded path goes into a Google Static Maps URL. The shared Universal Image Loader
 * instance then loads that URL into the row's ImageView. The list is kept by reference, so later
 * changes to it appear once the list is redrawn. Rows reuse an AreaViewHolder stored in the view's
 * tag.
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

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.parameters.MapParameters;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

public class AreasAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Area> areas;
    private LayoutInflater inflater;

    public AreasAdapter(Context context, ArrayList<Area> areas) {
        this.context = context;
        this.areas = areas;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder;
        // Any non-null convertView is taken as a row of this adapter, since its tag is cast
        // without a check.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.area_row, parent, false);

            holder = new AreaViewHolder();

            holder.tvAreaName = convertView.findViewById(R.id.tv_area_name);
            holder.tvAreaType = convertView.findViewById(R.id.tv_area_type);
            holder.ivMap = convertView.findViewById(R.id.iv_map);
            holder.tvAreaRadius = convertView.findViewById(R.id.tv_area_radius);
            holder.tvAreaVehicles = convertView.findViewById(R.id.tv_area_vehicles);

            // The map keeps the 3:1 shape of the 640x213 request. For example, a 1080 px wide
            // parent gives a 1080 by 360 image. This is set only when a row is inflated, so
            // recycled rows keep the width measured at that time.
            ViewGroup.LayoutParams params = holder.ivMap.getLayoutParams();
            params.width = parent.getWidth();
            params.height = params.width/3;
            holder.ivMap.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        Area area = areas.get(position);

        holder.tvAreaName.setText(context.getString(R.string.areas_activity_area_name, area.getName()));
        holder.tvAreaType.setText(context.getString(R.string.areas_activity_area_type, context.getString(area.isFenceIn() ? R.string.area_fence_in : R.string.area_fence_out)));
        holder.tvAreaRadius.setText(context.getString(R.string.areas_activity_area_radius, area.getRadius()));

        // The circle around the area's centre, with the area's radius, becomes a polygon of
        // MapParameters.CIRCLE_SIDES sides, compressed into the encoded-polyline text the Static
        // Maps path accepts.
        String encodedPolyline = PolyUtil.encode(Operations.coordinatesForCircle(new LatLng(area.getLatitude(), area.getLongitude()), area.getRadius(), MapParameters.CIRCLE_SIDES));

        // Colors are RGB hex without the alpha channel
        String areaFillColor = area.isFenceIn() ? "01A532" : Integer.toHexString(ContextCompat.getColor(context, R.color.colorHighlight) & 0xffffff);
        // Fill and stroke share one value: a fixed hex for fence-in areas, the highlight color
        // otherwise. Masking with 0xffffff drops the alpha byte, e.g. 0xFF12AB34 becomes "12ab34".
        String areaStrokeColor = area.isFenceIn() ? "01A532" : Integer.toHexString(ContextCompat.getColor(context, R.color.colorHighlight) & 0xffffff);
        // The path is drawn at weight 3 with that fill and stroke around the encoded polygon; size
        // 640x213 at scale 2 asks for a double-density image, and the key comes from
        // ApplicationManager.
        String mapURL = "https://maps.google.com/maps/api/staticmap?size=640x213&scale=2&path=fillcolor:0x" + areaFillColor + "|weight:3|color:0x" + areaStrokeColor + "|enc:" + encodedPolyline + "&sensor=true&key=" + ApplicationManager.getStaticAPIKey();

        // The URL goes to the shared ImageLoader, which displays the image into the recycled
        // ImageView for this row.
        ImageLoader.getInstance().displayImage(mapURL, holder.ivMap);

        // Each vehicle is appended as "alias (plate)," and the last comma is cut off, e.g. two
        // vehicles give "A (X1),B (Y2)" with no space after the comma; an empty list selects the
        // no-vehicles string, and getVehicles must not return null.
        String vehiclesDisplay = "";
        for(Vehicle vehicle : area.getVehicles()) {
            vehiclesDisplay += (vehicle.getAlias() + " (" + vehicle.getPlate() + "),");
        }
        if(!vehiclesDisplay.isEmpty()){
            holder.tvAreaVehicles.setText(context.getString(R.string.areas_activity_area_vehicles, vehiclesDisplay.substring(0, vehiclesDisplay.length() - 1)));
        } else {
            holder.tvAreaVehicles.setText(context.getString(R.string.areas_activity_no_vehicles));
        }

        return convertView;
    }

    /**
     * Caches the five row views, found once per inflated row.
     */
    private class AreaViewHolder {
        private TextView tvAreaName;
        private TextView tvAreaType;
        private ImageView ivMap;
        private TextView tvAreaRadius;
        private TextView tvAreaVehicles;
    }
}
