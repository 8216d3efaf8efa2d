/*
 * Group is a named list of vehicle plates. clean trims that list down to the plates that belong to
 * at least one of the given vehicles, using vehiclesContainPlate for each check.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;
import java.util.Iterator;

public class Group {

    private int id;
    private String name;
    private ArrayList<String> plates;


    public Group(int groupId, String groupName, ArrayList<String> groupPlates) {
        this.id = groupId;
        this.name = groupName;
        this.plates = groupPlates;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getPlates() {
        return plates;
    }

    /**
     * Edits the plates list in place: with plates [A, B] and one vehicle with plate A, plates
     * becomes [A], and an empty vehicle list removes every plate. Removal goes through the
     * iterator, so the loop does not throw ConcurrentModificationException.
     */
    public void clean(ArrayList<Vehicle> vehicles) {
        Iterator<String> iterator = plates.iterator();
        while (iterator.hasNext()) {
            String plate = iterator.next();
            if (!vehiclesContainPlate(vehicles, plate)) {
                iterator.remove();
            }
        }
    }

    private boolean vehiclesContainPlate(ArrayList<Vehicle> vehicles, String plate) {
        for (Vehicle vehicle : vehicles) {
            if (plate.equals(vehicle.getPlate())) {
                return true;
            }
        }
        return false;
    }
}
