/*
 * Supplies the contents of Google Maps marker info windows for the single vehicle given to
 * setCurrentVehicle. It shows plate and alias, time with seconds and speed of that vehicle's last
 * tracked point, and the date only when that point is old. getInfoWindow returns null, so the map
 * keeps its default frame and asks getInfoContents for the inner view. Until a vehicle is set,
 * both methods return null.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * The same vehicle fills whatever marker is opened; the marker argument is not read.
     */
    private Vehicle currentVehicle;

    public CustomInfoWindowAdapter() {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if(currentVehicle != null) {
            LayoutInflater inflater = (LayoutInflater) ApplicationManager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root is used since the info window view has no parent to attach to.
            View view = inflater.inflate(R.layout.custom_info_window, null);

            ((TextView) view.findViewById(R.id.tv_plate)).setText(currentVehicle.getPlate() + " (" + currentVehicle.getAlias() + ")");
            TextView tvDate = view.findViewById(R.id.tv_date);
            // Show the date only when the last tracked point is older than one day
            if(DateTime.now().getMillis() - currentVehicle.getTrackingDevice().getLastTrackedPoint().getDate().getMillis() > 24*60*60*1000){
                tvDate.setVisibility(View.VISIBLE);
                tvDate.setText(Operations.parseDateDateFormat(currentVehicle.getTrackingDevice().getLastTrackedPoint().getDate()));
            }else{
                tvDate.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.tv_time)).setText(Operations.parseDateTimeWithSecondsFormat(currentVehicle.getTrackingDevice().getLastTrackedPoint().getDate()));
            ((TextView) view.findViewById(R.id.tv_speed)).setText(currentVehicle.getTrackingDevice().getLastTrackedPoint().getSpeed() + " km/h");
            return view;
        }
        return null;
    }

    /**
     * Needs to be called before the info window is shown, since the contents are built from this
     * vehicle at that moment.
     */
    public void setCurrentVehicle(Vehicle vehicle){
        currentVehicle = vehicle;
    }
}
