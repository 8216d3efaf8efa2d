/*
 * Adds a vehicle's plate and alias and an area name to an incident, and feeds all three into
 * filtering.
 */
package global.ontrack.ontrackpersonal.entities;

import android.content.Context;

import org.joda.time.DateTime;

public class ValidationFencedArea extends Incident {

    private String plate;
    private String alias;
    private String name;

    public ValidationFencedArea(String abbreviation, DateTime date, double latitude, double longitude, String imageURL, String plate, String alias, String name) {
        super(abbreviation, date, latitude, longitude, imageURL);
        this.plate = plate;
        this.alias = alias;
        this.name = name;
    }

    public String getPlate() {
        return plate;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins plate, alias and name with a comma and a space, for example ABC123, Van, Home; a null
     * field appears as the text null.
     */
    @Override
    public String getFilteringValues(Context context) {
        return plate + ", " + alias + ", " + name;
    }
}
