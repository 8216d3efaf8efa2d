/*
 * Holds one turn-off request as a fixed snapshot: an id, a status code and four Joda timestamps
 * for when turning off and turning back on were requested and carried out. Values are set only by
 * the constructor and read through getters, so recording a change means building a new instance.
 */
package global.ontrack.ontrackpersonal.entities;

import org.joda.time.DateTime;

public class TurnOffRequest {

    private int id;
    private DateTime requestTurnOffDate;
    private DateTime turnOffDate;
    private DateTime requestTurnOnDate;
    private DateTime turnOnDate;
    private int status;

    public TurnOffRequest(int id, DateTime requestTurnOffDate, DateTime turnOffDate, DateTime requestTurnOnDate, DateTime turnOnDate, int status) {
        this.id = id;
        this.requestTurnOffDate = requestTurnOffDate;
        this.turnOffDate = turnOffDate;
        this.requestTurnOnDate = requestTurnOnDate;
        this.turnOnDate = turnOnDate;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public DateTime getRequestTurnOffDate() {
        return requestTurnOffDate;
    }

    public DateTime getTurnOffDate() {
        return turnOffDate;
    }

    public DateTime getRequestTurnOnDate() {
        return requestTurnOnDate;
    }

    public DateTime getTurnOnDate() {
        return turnOnDate;
    }

    public int getStatus() {
        return status;
    }
}
