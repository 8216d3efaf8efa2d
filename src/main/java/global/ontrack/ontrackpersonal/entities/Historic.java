package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

/**
 * The windows of a vehicle's history for the requested period.
 */
public class Historic {

    /**
     * Starts empty, so getWindows returns null only after setWindows(null).
     */
    private ArrayList<Window> windows = new ArrayList<>();

    public ArrayList<Window> getWindows() {
        return windows;
    }

    public void setWindows(ArrayList<Window> windows) {
        this.windows = windows;
    }
}
