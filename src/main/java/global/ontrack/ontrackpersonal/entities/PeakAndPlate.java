/*
 * PeakAndPlate is an Incident tied to a named area; its filtering text is only that area name,
 * with no date or vehicle added. The constructor leaves showable false.
 */
package global.ontrack.ontrackpersonal.entities;

import android.content.Context;

import org.joda.time.DateTime;

public class PeakAndPlate extends Incident {

    private String plate;
    private String globalAreaName;

    public PeakAndPlate(String abbreviation, DateTime date, double latitude, double longitude, String imageURL, String globalAreaName) {
        super(abbreviation, date, latitude, longitude, imageURL);
        this.globalAreaName = globalAreaName;
    }

    public String getGlobalAreaName() {
        return globalAreaName;
    }

    @Override
    public String getFilteringValues(Context context) {
        return globalAreaName;
    }

}
