// Stand-in for the Places SDK's AutocompleteSupportFragment: a search box whose text is geocoded into a Place.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private String country;
    private RectangularBounds restriction;
    private EditText query;

    /**
     * The SDK widget opens an autocomplete list of predictions when tapped; this stub only lays
     * out a text box and a button, and searches on the search key or a press.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        query = new EditText(context);
        query.setId(View.generateViewId());
        query.setHint("Buscar dirección");
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        Button button = new Button(context);
        button.setId(View.generateViewId());
        button.setText("Buscar");
        button.setOnClickListener(v -> search());
        layout.addView(query, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(button);
        return layout;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocationRestriction(RectangularBounds restriction) {
        this.restriction = restriction;
    }

    /**
     * Unlike the SDK, sends the text to the Geocoding web service on a new thread and reports, on
     * the main thread, the first result inside the restriction; no result gives ERROR, an
     * exception NETWORK_ERROR.
     */
    private void search() {
        String text = query.getText().toString();
        new Thread(() -> {
            Pair<LatLng, String> place = null;
            Status status = new Status(CommonStatusCodes.ERROR, "Sin resultados para \"" + text + "\"");
            try {
                place = geocode(text);
            } catch (IOException | JSONException | RuntimeException e) {
                status = new Status(CommonStatusCodes.NETWORK_ERROR, e.toString());
            }
            Pair<LatLng, String> found = place;
            Status failure = status;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                if (found == null) {
                    listener.onError(failure);
                } else {
                    query.setText(found.second);
                    // The Place holds only a location, null unless LAT_LNG was asked for; the
                    // SDK's Place also carries name, address, id and other requested fields.
                    listener.onPlaceSelected(new Place(placeFields.contains(Place.Field.LAT_LNG) ? found.first : null));
                }
            });
        }).start();
    }

    /** The first geocoding result inside the restriction, with its address; null when there is none. */
    private Pair<LatLng, String> geocode(String text) throws IOException, JSONException {
        String url = System.getProperty("ontrack.url.geocode", "https://maps.googleapis.com/maps/api/geocode/json")
                + "?address=" + URLEncoder.encode(text, "UTF-8") + "&key=" + Places.getApiKey();
        if (restriction != null) {
            LatLng sw = restriction.getSouthwest(), ne = restriction.getNortheast();
            url += "&bounds=" + URLEncoder.encode(sw.latitude + "," + sw.longitude + "|" + ne.latitude + "," + ne.longitude, "UTF-8");
        }
        if (country != null && !country.isEmpty())
            url += "&components=" + URLEncoder.encode("country:" + country, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        in.close();
        connection.disconnect();
        JSONObject response = new JSONObject(body.toString("UTF-8"));
        JSONArray results = response.optJSONArray("results");
        for (int i = 0; "OK".equals(response.getString("status")) && i < results.length(); i++) {
            JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
            LatLng point = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
            if (inside(point)) return new Pair<>(point, results.getJSONObject(i).optString("formatted_address", text));
        }
        return null;
    }

    private boolean inside(LatLng point) {
        if (restriction == null) return true;
        LatLng sw = restriction.getSouthwest(), ne = restriction.getNortheast();
        boolean longitude = sw.longitude <= ne.longitude
                ? sw.longitude <= point.longitude && point.longitude <= ne.longitude
                : point.longitude >= sw.longitude || point.longitude <= ne.longitude;
        return sw.latitude <= point.latitude && point.latitude <= ne.latitude && longitude;
    }
}
