/*
 * SharedTrip is a read-only record of a shared trip: its code, the vehicle plate, the start and
 * end dates and a link. Each field is set once by the constructor and has only a getter.
 */
package global.ontrack.ontrackpersonal.entities;

import org.joda.time.DateTime;

public class SharedTrip {

    private String code;
    private String vehiclePlate;
    private DateTime startDate;
    private DateTime endDate;
    private String url;

    public SharedTrip(String code, String vehiclePlate, DateTime startDate, DateTime endDate, String url) {
        this.code = code;
        this.vehiclePlate = vehiclePlate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.url = url;
    }

    public String getCode() { return code; }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getUrl() { return url; }

}
