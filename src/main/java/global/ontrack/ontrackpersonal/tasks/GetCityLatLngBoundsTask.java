/*
 * Fetches a city's bounding box through WebServicesManager.executeGeoCodeLatLngBoundsTask and
 * saves its corners as shared preferences. It holds no Context and shows no dialogs, so failures
 * are only printed. onPostExecute acts only on HTTP 200 with a geocoder status of "OK". It then
 * reads the first result's geometry bounds and writes four doubles through OnTrackManager.
 */
package global.ontrack.ontrackpersonal.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.WebServicesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityLatLngBoundsTask extends AsyncTask<String, Void, Pair<Integer, String>> {



    @Override
    protected Pair<Integer, String> doInBackground(String... params) {
        // The params are handed over unchanged; with no onPreExecute, no loading dialog is shown.
        return WebServicesManager.executeGeoCodeLatLngBoundsTask(params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        if (result != null) {
            try {
                int statusCode;
                JSONObject responseBody;

                statusCode = result.first;
                responseBody = new JSONObject(result.second);
                if (statusCode == 200) {
                    //Success request
                    String statusGeocoder = responseBody.getString("status");
                    // Any other geocoder status, or any HTTP code other than 200, leaves the
                    // stored bounds as they were.
                    if (statusGeocoder.equals("OK")) {
                        JSONArray results = responseBody
                                .getJSONArray("results");
                        double toBoundsNlat;
                        double toBoundsSlng;
                        double toBoundsSlat;
                        double toBoundsNlng;

                        // Only the first result is used; an empty results array, or a result with
                        // no bounds object, throws JSONException, which is caught below, and
                        // nothing is saved.
                        JSONObject bounds = results.getJSONObject(0)
                                .getJSONObject("geometry")
                                .getJSONObject("bounds");
                        JSONObject boundsNE = bounds.getJSONObject("northeast");
                        JSONObject boundsSW = bounds.getJSONObject("southwest");
                        // All four values are read before the first write, so a missing lat or lng
                        // leaves every stored corner unchanged rather than half updated.
                        toBoundsNlat = boundsNE.getDouble("lat");
                        toBoundsNlng=boundsNE.getDouble("lng");
                        toBoundsSlat = boundsSW.getDouble("lat");
                        toBoundsSlng=boundsSW.getDouble("lng");

                        // Any reader of these preferences must use exactly these key strings.
                        OnTrackManager.getInstance().setSharedPreference("northeast_latitude",toBoundsNlat);
                        OnTrackManager.getInstance().setSharedPreference("northeast_longitude",toBoundsNlng);
                        OnTrackManager.getInstance().setSharedPreference("soutwest_latitude",toBoundsSlat);
                        OnTrackManager.getInstance().setSharedPreference("soutwest_longitude",toBoundsSlng);
                    } else {
                        System.out.println("YAY: " + statusGeocoder);
                    }


                }

            } catch (JSONException e) {
                // A parse failure is only printed to the stack trace, and the caller gets no
                // signal.
                e.printStackTrace();

            }
        }
    }
}
