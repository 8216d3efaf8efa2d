/*
 * Gathers the values of one area while it is being created or edited, in a single shared instance.
 * Values start from defaults or are copied in by setArea, then changed through the setters.
 * createArea builds a new Area from them, while updateArea writes them into the held area and puts
 * it in place in the user's area list from OnTrackManager. reset restores the defaults for the
 * next edit.
 */
package global.ontrack.ontrackpersonal.managers;

import com.google.android.gms.maps.model.LatLng;

import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.entities.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAreaManager {

    /**
     * Created eagerly, so every caller of getInstance shares this one set of values.
     */
    private static final CreateAreaManager instance = new CreateAreaManager();
    private Area area;
    private String name;
    private boolean fenceIn = true;
    private LatLng center;
    private int radius = 200;
    private ArrayList<Vehicle> vehicles = new ArrayList<>();

    private CreateAreaManager () { }
    public static CreateAreaManager getInstance() {
        return instance;
    }

    public Area getArea() { return area; }

    public void setArea(Area area) {
        // The held area is a new object, so updateArea's setters change it and not the Area passed
        // in; the fields below are then read from it.
        this.area = new Area(area.getId(), area.getName(), area.isFenceIn(), area.getRadius(), area.getLatitude(), area.getLongitude(), area.getVehicles());
        this.name = this.area.getName();
        this.fenceIn = this.area.isFenceIn();
        this.center =  new LatLng(this.area.getLatitude(), this.area.getLongitude());
        this.radius = this.area.getRadius();
        this.vehicles = this.area.getVehicles();
    }

    public String getName() {
        return name;
    }
    public void setName(String name) { this.name = name; }

    public boolean isFenceIn() {
        return fenceIn;
    }
    public void setFenceIn(boolean fenceIn) { this.fenceIn = fenceIn; }

    public LatLng getCenter() {
        return center;
    }
    public void setCenter(LatLng center)  { this.center = center; }

    public int getRadius() {
        return radius;
    }
    public void setRadius(int radius)  { this.radius = radius; }

    public ArrayList<Vehicle> getVehicles() { return vehicles; }
    public boolean hasVehicle(String plate) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getPlate().equals(plate))
                return true;
        }
        return false;
    }

    public void removeVehicle(String plate) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getPlate().equals(plate)) {
                // The break ends the loop right after removing the first match, so iteration never
                // continues over the changed list.
                vehicles.remove(vehicle);
                break;
            }
        }
    }
    public String getAreaVehiclesJSON() throws JSONException {

        JSONArray vehicleArray = new JSONArray();

        // Each vehicle becomes an object with one imei key; two vehicles give a two-element array
        // and none gives "[]".
        for (Vehicle vehicle : vehicles) {
            JSONObject deviceObject = new JSONObject();
            deviceObject.put("imei", vehicle.getTrackingDevice().getImei());
            vehicleArray.put(deviceObject);
        }

        return vehicleArray.toString();
    }

    public Area createArea(int id) {

        // center has no default, so setCenter or setArea must come first.
        area = new Area(id, name, fenceIn, radius, center.latitude, center.longitude, vehicles);
        return area;
    }

    /**
     * Needs setArea or createArea first. The user's stored area is matched by the area's id from
     * before the update.
     */
    public void updateArea(int id) {
        // Kept because setId below overwrites it and the lookup matches on the old id.
        int areaid = area.getId();

        area.setId(id);
        area.setName(name);
        area.setIsFenceIn(fenceIn);
        area.setRadius(radius);
        area.setLatitude(center.latitude);
        area.setLongitude(center.longitude);
        area.setVehicles(vehicles);

        // Replace the user's stored copy of this area with the updated one
        for (int i =0;i<OnTrackManager.getInstance().getUser().getAreas().size();i++){
            if (OnTrackManager.getInstance().getUser().getAreas().get(i).getId()==areaid){
                // Only the first match is replaced; with no match the list is left as it was.
                OnTrackManager.getInstance().getUser().getAreas().set(i,area); break;
            }
        }
    }

    public void reset() {
        area = null;
        name = null;
        fenceIn = true;
        center = null;
        radius = 200;
        vehicles.clear();
    }
}
