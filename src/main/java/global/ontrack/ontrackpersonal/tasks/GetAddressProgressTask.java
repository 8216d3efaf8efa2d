/*
 * Looks up the address of one tracked point and reports progress to an
 * AddressProgressDialogFragment. It is a Runnable, so the work happens on whichever thread runs
 * it. run makes the request through WebServicesManager.executeAddressTask with the stored params,
 * applies the reply with onPostExecute, and then advances the dialog's progress by one.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.content.Context;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.fragments.AddressProgressDialogFragment;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GetAddressProgressTask implements Runnable {

    private Context context;
    /**
     * This must be an AddressProgressDialogFragment; run casts it after every lookup.
     */
    private DialogFragment dialogFragment;

    private TrackedPoint trackedPoint;
    private String[] params;

    public GetAddressProgressTask(Context context, DialogFragment dialogFragment,
                                    TrackedPoint trackedPoint, String... params) {
        this.context = context;
        this.dialogFragment = dialogFragment;

        this.trackedPoint = trackedPoint;
        this.params = params;
    }

    @Override public void run() {
        // The request returns its result directly, so run blocks its thread until the reply or a
        // null result comes back.
        Pair<Integer, String> pair =  WebServicesManager.executeAddressTask(context, params);
        onPostExecute(pair);
        // Every point counts toward progress, whether or not its address was found.
        ((AddressProgressDialogFragment) dialogFragment).increaseProgress();
    }

    protected void onPostExecute(Pair<Integer, String> pair) {
        // With no reply the point keeps its address.
        if (pair == null) return;

        try {

            // Only a 200 reply is read; other codes leave the point as it is and show nothing.
            int responseCode = pair.first;
            JSONObject response = new JSONObject(pair.second);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A body without a status field throws JSONException here and ends in the error
                // dialog.
                String status = response.getString("status");

                // Any status other than OK leaves the point's address unchanged.
                if (status.equals("OK")) {

                    JSONArray results = response.getJSONArray("results");
                    // Only the first result is used; an empty results array makes getJSONObject
                    // throw and ends in the JSON error dialog.
                    response = results.getJSONObject(0);

                    String formattedAddress = response.getString("formatted_address");
                    trackedPoint.setAddress(formattedAddress);
                }
                else System.out.println("YAY: " + response.getString("status"));
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title),
                    context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
        }
    }

}
