/*
 * FencedArea is an Incident for a vehicle entering or leaving a fenced Area. Its filtering text
 * names the session's current vehicle, taken from DeviceSessionManager, and not a vehicle stored
 * on the incident, so a current vehicle must be set before getFilteringValues is called.
 */
package global.ontrack.ontrackpersonal.entities;

import android.content.Context;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;

import org.joda.time.DateTime;

public class FencedArea extends Incident {

    private Area area;

    public FencedArea(String abbreviation, DateTime date, double latitude, double longitude, String imageURL, Area area) {
        super(abbreviation, date, latitude, longitude, imageURL);
        this.area = area;
    }

    public Area getArea() {
        return area;
    }

    @Override
    public String getFilteringValues(Context context) {
        Vehicle currentVehicle = DeviceSessionManager.getInstance().getCurrentVehicle();

        // Picks the fence-in or fence-out string and fills it with the alias, the plate and the
        // area name.
        if (area.isFenceIn()) {
            return context.getString(R.string.fenced_area_fence_in_vehicle, currentVehicle.getAlias(), currentVehicle.getPlate(), area.getName());
        } else {
            return context.getString(R.string.fenced_area_fence_out_vehicle, currentVehicle.getAlias(), currentVehicle.getPlate(), area.getName());
        }
    }

}
