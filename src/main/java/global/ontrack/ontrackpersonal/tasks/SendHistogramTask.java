/*
 * Uploads weekly usage data in the background and, once the server confirms, starts a new week in
 * shared preferences. No dialog is shown at any point.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;

import org.joda.time.DateTime;

public class SendHistogramTask extends AsyncTask<String, Void, Pair<Integer, String>> {
    private Context context;

    public SendHistogramTask(Context context) {
        this.context = context;
    }

    @Override
    protected Pair<Integer, String> doInBackground(String... strings) {
        return WebServicesManager.executeTask(context, true, "POST", strings);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> response) {
        if (response != null) {
            int responseCode = response.first;
            // Only 201 resets the data. Any other status, or a null response, leaves the stored
            // week and counters unchanged.
            if (responseCode == 201) {
                // Stores the Joda ISO week number of today, from 1 to 53, and then zeroes the
                // seven per-day seconds counters. For example, a send in week 12 stores 12, and
                // every day reads 0 again.
                OnTrackManager.getInstance().setSharedPreference("WEEK_OF_YEAR", DateTime.now().getWeekOfWeekyear());
                OnTrackManager.getInstance().setSharedPreference("MONDAY_SECONDS", 0);
                OnTrackManager.getInstance().setSharedPreference("TUESDAY_SECONDS", 0);
                OnTrackManager.getInstance().setSharedPreference("WEDNESDAY_SECONDS", 0);
                OnTrackManager.getInstance().setSharedPreference("THURSDAY_SECONDS", 0);
                OnTrackManager.getInstance().setSharedPreference("FRIDAY_SECONDS", 0);
                OnTrackManager.getInstance().setSharedPreference("SATURDAY_SECONDS", 0);
                OnTrackManager.getInstance().setSharedPreference("SUNDAY_SECONDS", 0);
            }
        }
    }
}
