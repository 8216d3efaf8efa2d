/*
 * Looks up the address of one tracked point on its own Thread and then asks a
 * HighlightsDialogFragment to update. run calls WebServicesManager.executeAddressTask with the
 * stored params and passes the reply to onPostExecute. On a 200 reply with status OK,
 * onPostExecute stores the first result's formatted_address on the point.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.fragments.HighlightsDialogFragment;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GetAddressTask extends Thread {

    private Context context;

    private TrackedPoint trackedPoint;
	/**
	 * This must be a HighlightsDialogFragment; it is updated after every 200 reply, whether or not
	 * the status was OK.
	 */
	private DialogFragment dialogFragment;
    private String[] params;

    public GetAddressTask(Context context, TrackedPoint trackedPoint, DialogFragment dialogFragment,
                             String... params) {
        this.context = context;
        this.trackedPoint = trackedPoint;
		this.dialogFragment = dialogFragment;

        this.params = params;
    }

    @Override public void run() {
        Pair<Integer, String> pair =  WebServicesManager.executeAddressTask(context, params);
        onPostExecute(pair);
    }

    /**
     * A null reply, a non-200 code or a JSON error skips the update call; a JSON error shows the
     * error dialog instead.
     */
    protected void onPostExecute(Pair<Integer, String> pair) {
        if (pair == null) return;

        try {

            int responseCode = pair.first;
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String status = response.getString("status");

                if (status.equals("OK")) {

                    JSONArray results = response.getJSONArray("results");
                    // Only the first result is used; an empty results array throws JSONException
                    // before the update is reached.
                    response = results.getJSONObject(0);

                    String formattedAddress = response.getString("formatted_address");
                    trackedPoint.setAddress(formattedAddress);
                }
                else System.out.println("YAY: " + response.getString("status"));

				((HighlightsDialogFragment) dialogFragment).update();
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
        }
    }

}
