/*
 * Shows the final review step of the area wizard. It reads the name, fence type, selected
 * vehicles, radius and center held in the shared CreateAreaManager singleton, prints them as text,
 * and draws the area on a map preview the user cannot move. The map loads asynchronously, so
 * drawing waits for onMapReady, and the MapView receives the fragment lifecycle callbacks it
 * depends on. The confirm button sends a create request or an update request, depending on whether
 * the manager already holds an existing area, while Back closes this dialog and reopens vehicle
 * selection.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.CreateAreaTask;
import global.ontrack.ontrackpersonal.tasks.EditAreaTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import org.json.JSONException;

public class AddAreaReviewDialogFragment extends DialogFragment implements View.OnClickListener, OnMapReadyCallback
{

    /**
     * Assigned in onCreateDialog; the lifecycle methods below forward to it, so they depend on the
     * dialog having been built first.
     */
    private MapView mapView;
    /**
     * Set only in onMapReady; drawCircle and centerCameraToArea use it, so they can run only after
     * the map is ready.
     */
    private GoogleMap googleMap;
    /**
     * Tags attached to the two buttons so onClick can tell them apart by switching on the tag
     * string.
     */
    private static final String CREATE = "CREATE";
    private static final String BACK = "BACK";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_area_review, null);
        builder.setView(view);

        TextView textView = view.findViewById(R.id.tv_area_name);
        // Each summary line fills a formatted string resource with one value from the wizard
        // state.
        String text = getString(R.string.areas_activity_area_name, CreateAreaManager.getInstance().getName());
        textView.setText(text);
        textView = view.findViewById(R.id.tv_area_type);
        String type = getString(CreateAreaManager.getInstance().isFenceIn() ? R.string.area_fence_in : R.string.area_fence_out);
        text = getString(R.string.areas_activity_area_type, type);
        textView.setText(text);
        textView = view.findViewById(R.id.tv_area_routes);
        // Builds "alias (plate)," for each selected vehicle, so two vehicles give "Van (ABC1),Car
        // (XYZ2),"; the substring below drops the final comma. The select-vehicles step opens this
        // dialog only when at least one vehicle is chosen.
        String routesString = "";
        for(Vehicle vehicle : CreateAreaManager.getInstance().getVehicles())
        {
            routesString += vehicle.getAlias() + " (" + vehicle.getPlate() + "),";
        }
        routesString = routesString.substring(0, routesString.length() - 1);
        text = getString(R.string.areas_activity_area_vehicles, routesString);
        textView.setText(text);
        textView = view.findViewById(R.id.tv_area_radius);
        text = getString(R.string.areas_activity_area_radius, CreateAreaManager.getInstance().getRadius());
        textView.setText(text);
        mapView = view.findViewById(R.id.mv_map);
        // MapView needs its own onCreate before getMapAsync, and the saved state bundle lets it
        // restore map state.
        mapView.onCreate(savedInstanceState);
        // Returns immediately; the circle is drawn later, from onMapReady.
        mapView.getMapAsync(this);
        Button button = view.findViewById(R.id.b_create);
        button.setTag(CREATE);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.b_back);
        button.setTag(BACK);
        button.setOnClickListener(this);

        // A null area means a new area is being created, otherwise an existing one is being
        // edited, so the confirm button reads Create or Edit; onClick applies the same test to
        // choose the request.
        if(CreateAreaManager.getInstance().getArea() == null)
        {
            button = view.findViewById(R.id.b_create);
            button.setText(getString(R.string.create));
        }
        else
        {
            button = view.findViewById(R.id.b_create);
            button.setText(getString(R.string.edit));
        }

        return builder.create();
    }

    /**
     * Draws two circles: the area itself, coloured by fence type (secondary colours for fence-in,
     * highlight colours for fence-out), and a filled 10-metre dot marking the center. Only the
     * first circle is passed on for framing, so the camera fits the whole area rather than the
     * dot.
     */
    private void drawCircle()
    {
        Circle circle = googleMap.addCircle(new CircleOptions()
                .center(CreateAreaManager.getInstance().getCenter())
                .radius(CreateAreaManager.getInstance().getRadius())
                .strokeColor(ContextCompat.getColor(getActivity(), CreateAreaManager.getInstance().isFenceIn() ? R.color.colorSecondary : R.color.colorHighlight))
                .strokeWidth(2)
                .fillColor(ContextCompat.getColor(getActivity(), CreateAreaManager.getInstance().isFenceIn() ? R.color.colorSecondaryTransparent : R.color.colorHighlightTransparent )));
        googleMap.addCircle(new CircleOptions()
                .center(CreateAreaManager.getInstance().getCenter())
                .radius(10)
                .fillColor(ContextCompat.getColor(getActivity(), R.color.colorOnTitle)));
        centerCameraToArea(circle);
    }

    /**
     * Frames the circle by placing its bounding-square corners radius × √2 from the center, at
     * heading 45° and 225°; a 100 m radius puts each corner about 141.4 m away. The bounds built
     * from those two points are animated into view with 10 px of padding.
     */
    private void centerCameraToArea(Circle circle)
    {
        // Diagonal corners of the square that encloses the circle
        LatLng newNortheast = SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius() * Math.sqrt(2.0), 45);
        LatLng newSouthwest =  SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius() * Math.sqrt(2.0), 225);
        LatLngBounds newBounds = new LatLngBounds.Builder().include(newNortheast).include(newSouthwest).build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newBounds, 10));
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are told apart by the tag strings set in onCreateDialog.
        switch(v.getTag().toString())
        {
            case CREATE:
                try
                {
                    if(CreateAreaManager.getInstance().getArea() == null)
                    {
                        // Both requests pass the endpoint path followed by alternating parameter
                        // names and values; the edit request adds id_area so the update targets
                        // the existing area. The fence type is sent as "1" for fence-in and "0"
                        // for fence-out, and the radius and coordinates are sent as their string
                        // forms.
                        CreateAreaTask createAreaTask = new CreateAreaTask(getActivity(), this);
                        createAreaTask.execute("ws/api/web/v1/w-s-fence/new-circular-area-association", "id_organization",
                                String.valueOf(OnTrackManager.getInstance().getUser().getIdOrganization()),
                                "id_person", OnTrackManager.getInstance().getUser().getId(),
                                "area_name", CreateAreaManager.getInstance().getName(),
                                "fence_in", CreateAreaManager.getInstance().isFenceIn() ? "1" : "0",
                                "radius", String.valueOf(CreateAreaManager.getInstance().getRadius()),
                                "latitude", String.valueOf(CreateAreaManager.getInstance().getCenter().latitude),
                                "longitude", String.valueOf(CreateAreaManager.getInstance().getCenter().longitude),
                                "devices", CreateAreaManager.getInstance().getAreaVehiclesJSON(),
                                "role", OnTrackManager.getInstance().getUser().getRole());
                    }
                    else
                    {
                        EditAreaTask editAreaTask = new EditAreaTask(getActivity(), this);
                        editAreaTask.execute("ws/api/web/v1/w-s-fence/update-circular-area-association", "id_organization",
                                String.valueOf(OnTrackManager.getInstance().getUser().getIdOrganization()),
                                "id_area", String.valueOf(CreateAreaManager.getInstance().getArea().getId()),
                                "id_person", OnTrackManager.getInstance().getUser().getId(),
                                "area_name", CreateAreaManager.getInstance().getName(),
                                "fence_in", CreateAreaManager.getInstance().isFenceIn() ? "1" : "0",
                                "radius", String.valueOf(CreateAreaManager.getInstance().getRadius()),
                                "latitude", String.valueOf(CreateAreaManager.getInstance().getCenter().latitude),
                                "longitude", String.valueOf(CreateAreaManager.getInstance().getCenter().longitude),
                                "devices", CreateAreaManager.getInstance().getAreaVehiclesJSON(),
                                "role", OnTrackManager.getInstance().getUser().getRole());
                    }

                }catch (JSONException e) {}
                break;

            case BACK:
                // Going back reopens vehicle selection; the chosen vehicles stay in
                // CreateAreaManager, so the earlier choices are still there.
                Dialogs.getInstance().dismissDialog(getActivity(), this);
                Dialogs.getInstance().showAddAreaSelectVehiclesDialog(getActivity());
                break;
        }
    }

    /**
     * MapView does not follow the host lifecycle on its own, so resume, pause, start, stop, state
     * saving, low memory and destroy are each forwarded to it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mapView.onStart();

        // Dims the screen behind the dialog to 60 percent; the other wizard dialogs repeat the
        // same block.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Runs once the map has loaded. Turning off the compass and all gestures makes the map a fixed
     * preview that cannot be panned or zoomed, and then the area is drawn and framed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        drawCircle();
    }

}
