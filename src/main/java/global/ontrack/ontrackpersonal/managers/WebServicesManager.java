/*
 * Sends HTTPS requests to the app's own web service, to a geocoding service and to a status
 * endpoint, and hands each result back as a pair of HTTP status code and body text. Each of the
 * four static methods opens its own connection, sets the shared user agent and connect timeout,
 * reads any body it keeps into one string, and disconnects in a finally block. Only executeTask
 * chooses between a private and a public base URL from a stored flag, adds Basic authentication on
 * request, and reports most failures through the given context. The splash screen gets an inline
 * error there instead of a dialog. Every method returns null when the call fails or its outcome
 * has already been shown to the user.
 */
package global.ontrack.ontrackpersonal.managers;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.SplashScreenActivity;
import global.ontrack.ontrackpersonal.parameters.WebServicesParameters;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class WebServicesManager {

    /**
     * These method names are compared with equals in executeTask. GET and DELETE put the
     * parameters in the query string, while POST and PUT send them as the request body.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * The base URLs are read from system properties once, when the class is initialised, so a
     * property set afterwards has no effect. The second argument is the fallback.
     */
    private static final String URL_BASE = System.getProperty("ontrack.url.base", "https://web.app.example/");
    private static final String URL_BASE_PUBLIC = System.getProperty("ontrack.url.base.public", "https://public.app.example/");
    private static final String URL_GEOCODE = System.getProperty("ontrack.url.geocode", "https://maps.googleapis.com/maps/api/geocode/json");

    private static final String USER_AGENT = "Android";

    /**
     * paramList[0] is the path appended to the base URL, and the following entries are read as
     * alternating key and value. A null return means the failure or server error has already been
     * reported to the user, or maintenance mode has been started.
     */
    public static Pair<Integer, String> executeTask(Context context, boolean secure, String httpMethod, String... paramList) {

        HttpsURLConnection conn = null;

        try {

            //urlParameters
            String urlParameters = "";

            // Walks the keys at odd indexes and pairs each with the entry after it. For example,
            // ["users", "id", "5", "name", "a b"] builds "id=5&name=a+b", because URLEncoder turns
            // the space into a plus.
            for (int index = 1; index < paramList.length; index = index + 2) {
                if (index < paramList.length){
                    // Adds "&" after every pair except the last. With length 5 the pair at index 1
                    // passes the check (1 < 3), and the pair at index 3 does not (3 < 3).
                    if(index < paramList.length - 2)
                        urlParameters = urlParameters + URLEncoder.encode(paramList[index], "UTF-8") + "=" + URLEncoder.encode(paramList[index + 1], "UTF-8") + "&";
                    else
                        urlParameters = urlParameters + URLEncoder.encode(paramList[index], "UTF-8") + "=" + URLEncoder.encode(paramList[index + 1], "UTF-8");
                }
            }

            //Url
            String url;
            if (httpMethod.equals(GET) || httpMethod.equals(DELETE)) {
                String urlBase = "";

                // The IS_PUBLIC preference decides which of the two servers serves this request,
                // and it is checked again on every call.
                if (!OnTrackManager.getInstance().getSharedPreferenceBoolean("IS_PUBLIC")) {
                    urlBase = URL_BASE;
                } else {
                    urlBase = URL_BASE_PUBLIC;
                }

                // The "?" is appended even when there are no parameters, which gives a URL ending
                // in "?".
                url = urlBase + paramList[0] + "?" + urlParameters;

            } else {
                String urlBase = "";

                if (!OnTrackManager.getInstance().getSharedPreferenceBoolean("IS_PUBLIC")) {
                    urlBase = URL_BASE;
                } else {
                    urlBase = URL_BASE_PUBLIC;
                }

                // For POST and PUT the URL carries only the path, because the encoded parameters
                // go into the body below.
                url = urlBase + paramList[0];
            }

            conn = (HttpsURLConnection) new URL(url).openConnection();

            // Setting basic request
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setConnectTimeout(WebServicesParameters.WS_CONNECTION_TIME_OUT);

            if (secure){
                // The credentials are the stored login and the current session token joined by a
                // colon. NO_WRAP keeps the Base64 text free of line breaks, which would otherwise
                // corrupt the header.
                final String basicAuth = "Basic " + Base64.encodeToString((OnTrackManager.getInstance().getSharedPreference("USER_LOGIN") + ":" + OnTrackManager.getInstance().getSessionToken()).getBytes(), Base64.NO_WRAP);
                conn.setRequestProperty("Authorization", basicAuth);
            }

            if (httpMethod.equals(POST) || httpMethod.equals(PUT)){
                // Send put/post request
                conn.setDoOutput(true);
                // The form-encoded parameter string is written as raw bytes. Opening the output
                // stream is what connects and starts sending the request.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
            }

            Log.d("HTTP REQUEST: ", url);

            BufferedReader in;
            // Reading the code completes the exchange, so for POST and PUT the body must already
            // be closed by this point.
            int responseCode = conn.getResponseCode();
            // A 203 response is read in full here and only then handled as maintenance further
            // down.
            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE){
                //Heuristic: if the response's code is a 2xx get the inputstream, otherwise get the error stream
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT){
                // A 204 has no body, so "{}" is returned so that callers can still parse JSON.
                return new Pair<>(responseCode, new JSONObject().toString());
            } else if (responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpsURLConnection.HTTP_BAD_METHOD || responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                // With a null context the error is silent and the caller only sees null.
                if(context != null) {
                    if (context instanceof SplashScreenActivity) {
                        ((SplashScreenActivity) context).setError(context.getString(R.string.splash_screen_activity_internal_error));
                    } else {
                        Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ontrack_says), context.getString(R.string.ws_internal_error_message), context.getString(R.string.accept), false);
                    }
                }
                return null;
            } else if (conn.getErrorStream() == null) {
                // A status without a body is handed on with an empty JSON object, as for 204.
                return new Pair<>(responseCode, new JSONObject().toString());
            } else{
                //If responseCode is not a 2xx code, consider the communication was unsuccessful, and get the error stream
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine strips the line breaks, so a multi-line body comes back joined into one
            // line.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            // 203 signals that the service is under maintenance
            if (responseCode == HttpsURLConnection.HTTP_NOT_AUTHORITATIVE && context != null) {
                // With a null context the check above is skipped, and the 203 body is returned
                // like any other response.
                ApplicationManager.onMaintenance(context);
                return null;
            }

            return new Pair<>(responseCode, response.toString());

        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException is a subclass of IOException, so this catch must stay above
            // the general one for the timeout message to be shown.
            if(context != null) {
                if (context instanceof SplashScreenActivity) {
                    ((SplashScreenActivity) context).setError(context.getString(R.string.splash_screen_activity_connection_time_out));
                } else {
                    Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_time_out_title), context.getString(R.string.ws_time_out_message), context.getString(R.string.accept), false);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if(context != null) {
                if (context instanceof SplashScreenActivity) {
                    ((SplashScreenActivity) context).setError(context.getString(R.string.splash_screen_activity_connection_error));
                } else {
                    Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_problem_title), context.getString(R.string.ws_problem_message), context.getString(R.string.accept), false);
                }
            }
        } finally {
            if (conn != null) {
                // This runs on every exit, including the early returns, so no connection stays
                // open.
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * paramList[0] and paramList[1] are the latitude and longitude for a reverse geocode. Unlike
     * executeTask, any non-200 status returns its error body with the code instead of showing a
     * dialog.
     */
    public static Pair<Integer, String> executeAddressTask(Context context, String... paramList) {
        HttpsURLConnection conn = null;

        try {
            // The coordinates are placed unencoded around a literal comma. The key is appended
            // last so that the logging line below can cut it off.
            String url = URL_GEOCODE + "?latlng=" + paramList[0] + "," + paramList[1] + "&key=" + ApplicationManager.getGeocodeAPIKey();
            conn = (HttpsURLConnection) new URL(url).openConnection();

            // Setting basic request
            conn.setRequestMethod(GET);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setConnectTimeout(WebServicesParameters.WS_CONNECTION_TIME_OUT);

            // The API key is left out of the log
            Log.d("HTTP REQUEST: ", url.substring(0, url.indexOf("&key=")));

            BufferedReader in;
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK){
                //Heuristic: if the response's code is a 2xx get the inputstream, otherwise get the error stream
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else if (conn.getErrorStream() == null) {
                // A status without an error body yields "{}", which keeps the result parseable as
                // JSON.
                return new Pair<>(responseCode, new JSONObject().toString());
            } else {
                //If responseCode is not a 2xx code, consider the communication was unsuccessful, and get the error stream
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return new Pair<>(responseCode, response.toString());

        } catch (SocketTimeoutException ste) {
            // Both catch blocks here call context.getString directly, so this method expects a
            // non-null context.
            Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_time_out_title), context.getString(R.string.ws_time_out_message), context.getString(R.string.accept), false);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_problem_title), context.getString(R.string.ws_problem_message), context.getString(R.string.accept), false);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Forward-geocodes an address built from two parts and needs no context, because failures are
     * not shown to the user.
     */
    public static Pair<Integer, String> executeGeoCodeLatLngBoundsTask(String... paramList) {
        HttpsURLConnection conn = null;

        try {

            // The two parts are joined with a comma and encoded as one value. For example, "Main
            // St 1" and "Lyon" become "Main+St+1%2CLyon".
            String url = URL_GEOCODE + "?address=" + URLEncoder.encode(paramList[0] + "," + paramList[1], "UTF-8") + "&key=" + ApplicationManager.getGeocodeAPIKey();
            conn = (HttpsURLConnection) new URL(url).openConnection();

            // Setting basic request
            conn.setRequestMethod(GET);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setConnectTimeout(WebServicesParameters.WS_CONNECTION_TIME_OUT);

            // The API key is left out of the log
            Log.d("HTTP REQUEST: ", url.substring(0, url.indexOf("&key=")));

            BufferedReader in;
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK){
                //Heuristic: if the response's code is a 2xx get the inputstream, otherwise get the error stream
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else if (conn.getErrorStream() == null) {
                return new Pair<>(responseCode, new JSONObject().toString());
            } else {
                //If responseCode is not a 2xx code, consider the communication was unsuccessful, and get the error stream
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return new Pair<>(responseCode, response.toString());

        } catch (SocketTimeoutException ste) {
            //Nothing selected from geocode as result of socket timeout
        } catch (IOException ioe) {
            //Nothing selected from geocode
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Fetches the latest status-page message without authentication. The context parameter is not
     * used in this body.
     */
    public static Pair<Integer, String> executeMaintenanceMessageTask(Context context) {

        HttpsURLConnection conn = null;

        try {

            // Unlike the base URLs, this property is read on every call, so a change made at run
            // time takes effect on the next request.
            String url = System.getProperty("ontrack.url.maintenance", "https://status.app.example/nws/api/page-message/last-log");
            conn = (HttpsURLConnection) new URL(url).openConnection();

            // Setting basic request
            conn.setRequestMethod(GET);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setConnectTimeout(WebServicesParameters.WS_CONNECTION_TIME_OUT);

            Log.d("HTTP REQUEST: ", url);

            BufferedReader in;
            int responseCode = conn.getResponseCode();
            // A non-200 status skips the block, and the method falls through to the null return
            // below.
            if (responseCode == HttpsURLConnection.HTTP_OK){
                // Only a successful response is read; anything else yields null
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                return new Pair<>(responseCode, response.toString());
            }

        } catch (SocketTimeoutException ste) {
            //No maintenance message as result of socket timeout
        } catch (IOException ioe) {
            //No maintenance message
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

}
