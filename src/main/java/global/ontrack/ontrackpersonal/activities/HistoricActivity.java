/*
 * Replays a vehicle's recorded track for a chosen date on a Google map, with a seekbar that steps
 * through the recorded points one at a time. Choosing a date stores it in the DeviceSessionManager
 * session, clears the OnTrackManager selected window and starts a GetHistoricInfoTask request,
 * hiding every control that needs loaded data meanwhile. Public methods such as setTopBottomBar,
 * updateSelectedWindow, paintHistoricPoints, setupSeekBar and goTo are not called from inside this
 * class. Seekbar moves drive one vehicle marker, whose camera behaviour depends on the shared
 * focus flag. googleMap is null until onMapReady runs, and of the methods that use it only
 * clearMap checks for that.
 */
package global.ontrack.ontrackpersonal.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Alarm;
import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.entities.Incident;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.fragments.SelectDateTimeDialogFragment;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.PusherManager;
import global.ontrack.ontrackpersonal.parameters.MapParameters;
import global.ontrack.ontrackpersonal.tasks.GetHistoricInfoTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Acts as its own listener for clicks, seekbar changes, map readiness, map taps and camera moves.
 * onClick tells views apart by the tag string set in loadActivity, not by view id.
 */
public class HistoricActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveStartedListener {

    /**
     * Tag values given to clickable views in loadActivity and compared in onClick; each must be
     * distinct, or two views would run the same branch.
     */
    private static final String MY_LOCATION = "MY_LOCATION";
    private static final String BACK = "BACK";
    private static final String FROM = "FROM";
    private static final String SHOW_AREAS = "SHOW_AREAS";
    private static final String FOCUS_VEHICLE = "FOCUS_VEHICLE";
    private static final String SELECT_WINDOW = "SELECT_WINDOW";
    private static final String SEE_EVENTS = "SEE_EVENTS";

    private TextView tvDate, tvWindow, tvEvents, tvSpeed, tvTime;
    private View vHorizontalLine, vVerticalLine;
    private LinearLayout llTopBottomBar, llBottomBar;
    private ImageView ivMyLocation, ivFocusVehicle, ivShowAreas;
    private RelativeLayout rlShowAreas, rlFocusVehicle, rlSpeed;
    private SeekBar sbHistoric;
    private MapView mvMap;
    private GoogleMap googleMap;
    /**
     * showingAreas says whether area polygons belong on the map, so clearMap can redraw them.
     * focus means the camera follows the replayed point, tilted and turned to its bearing.
     * buttonsShowned tells toggleButtons which way to slide the side buttons.
     */
    private boolean showingAreas, focus, buttonsShowned;
    /**
     * currentIcon is the flat vehicle icon used without focus and currentPerspectiveIcon the one
     * used with focus; both are built when the marker is first created.
     */
    private BitmapDescriptor currentIcon, currentPerspectiveIcon, iconAddress, iconSiren;
    /**
     * The track polyline for the selected window; clearMap removes it and sets it back to null.
     */
    private Polyline line;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * The only replayed-point marker; null after clearMap, created on the next
     * updateMarkerPosition and then only moved.
     */
    private Marker marker;
    /**
     * Last position and bearing given to updateMarkerPosition, reused by setFocus and removeFocus
     * to place the camera; lastLatlng stays null until a point has been shown.
     */
    private LatLng lastLatlng;
    private int lastBearing;
    /**
     * Area polygons currently on the map, kept so hideAreas can remove each one.
     */
    private ArrayList<Polygon> polygonAreas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historic);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Replay starts in focus mode with the side buttons slid in, matching the first branch
        // that onClick and toggleButtons expect.
        focus = true;
        buttonsShowned = true;
        polygonAreas = new ArrayList<>();
        loadActionBar();
        // Views are found and wired before loadMap, since the map and the lifecycle forwards below
        // use mvMap.
        loadActivity();
        loadMap(savedInstanceState);
    }

    /**
     * A MapView needs each activity lifecycle call forwarded to it; this override and the four
     * after it do only that.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mvMap.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mvMap.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mvMap.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mvMap.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mvMap.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Drops every Pusher channel subscription before the default back handling closes the
        // screen.
        PusherManager.getInstance().unsubscribeAllChannels();
        super.onBackPressed();
    }

    private void loadActionBar() {
        getSupportActionBar().hide();
    }

    private void loadActivity() {
        mvMap = findViewById(R.id.mv_map);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setTag(BACK);
        ivBack.setOnClickListener(this);

        tvDate = findViewById(R.id.tv_date);
        tvDate.setTag(FROM);
        tvDate.setOnClickListener(this);

        vHorizontalLine = findViewById(R.id.v_horizontal_line);
        llTopBottomBar = findViewById(R.id.ll_top_bottom_bar);
        tvWindow = findViewById(R.id.tv_window);
        tvWindow.setTag(SELECT_WINDOW);
        tvWindow.setOnClickListener(this);
        vVerticalLine = findViewById(R.id.v_vertical_line);
        tvEvents = findViewById(R.id.tv_events);
        tvEvents.setTag(SEE_EVENTS);
        tvEvents.setOnClickListener(this);

        llBottomBar = findViewById(R.id.ll_bottom_bar);
        tvTime = findViewById(R.id.tv_time);
        sbHistoric = findViewById(R.id.sb_historic);
        sbHistoric.setOnSeekBarChangeListener(this);
        // Stays disabled until setupSeekBar has a window's points to step through.
        sbHistoric.setEnabled(false);

        ivMyLocation = findViewById(R.id.iv_my_location);
        ivMyLocation.setTag(MY_LOCATION);
        ivMyLocation.setOnClickListener(this);

        rlFocusVehicle = findViewById(R.id.rl_focus_vehicle);
        rlFocusVehicle.setTag(FOCUS_VEHICLE);
        rlFocusVehicle.setOnClickListener(this);
        ivFocusVehicle = findViewById(R.id.iv_focus_vehicle);

        rlShowAreas = findViewById(R.id.rl_show_areas);
        rlShowAreas.setTag(SHOW_AREAS);
        rlShowAreas.setOnClickListener(this);
        ivShowAreas = findViewById(R.id.iv_show_areas);

        rlSpeed = findViewById(R.id.rl_speed);
        tvSpeed = findViewById(R.id.tv_speed);

        // The siren icon marks incidents in paintHistoricPoints; both descriptors are created once
        // here, not for each marker.
        iconSiren = BitmapDescriptorFactory.fromResource(R.drawable.siren);
        iconAddress = BitmapDescriptorFactory.fromResource(R.drawable.address);
    }

    private void loadMap(Bundle savedInstanceState) {
        mvMap = findViewById(R.id.mv_map);
        // MapView.onCreate must receive the saved state before getMapAsync, which later calls
        // onMapReady with the map.
        mvMap.onCreate(savedInstanceState);
        mvMap.getMapAsync(this);
    }

    /**
     * dt only formats the date label, while dtHistoric becomes the session's from-date sent in the
     * request.
     */
    public void setFromDate(DateTime dt, DateTime dtHistoric) {
        tvDate.setText(Operations.parseDateDateFormat(dt));
        DeviceSessionManager.getInstance().setFromDate(dtHistoric);
        // With no window selected, the events button and checkIvMyLocation do nothing until a
        // window of the new history is chosen.
        OnTrackManager.getInstance().setSelectedWindow(null);
        getHistoricPoints();
    }

    private void getHistoricPoints() {
        // With no from-date stored, no request is made and the map is left as it is.
        if (DeviceSessionManager.getInstance().getFromDate() != null) {
            // The old track is cleared and every control that depends on a loaded window is
            // hidden, so old points cannot be scrubbed while the new request runs.
            clearMap();
            vHorizontalLine.setVisibility(View.GONE);
            llTopBottomBar.setVisibility(View.GONE);
            sbHistoric.setEnabled(false);
            llBottomBar.setVisibility(View.GONE);
            rlFocusVehicle.setVisibility(View.GONE);
            ivMyLocation.setVisibility(View.GONE);
            rlShowAreas.setVisibility(View.GONE);
            rlSpeed.setVisibility(View.GONE);
            // The task gets the endpoint path followed by alternating names and values:
            // organization id, the device IMEI, the date in server format and order "0". The user,
            // the current vehicle and its tracking device must all be non-null here.
            new GetHistoricInfoTask(this).execute("ws/api/web/v1/w-s-historic/get-historical-tracking",
                    "id_organization", String.valueOf(OnTrackManager.getInstance().getUser().getIdOrganization()),
                    "id_device", DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei(),
                    "date", Operations.parseDateServerFormat(DeviceSessionManager.getInstance().getFromDate()),
                    "order", "0");
        }
    }

    /**
     * Shows the window bar. When the vehicle's history has no windows, the label says so and the
     * events button and its divider are hidden. getHistoric() must be non-null here, unlike in
     * onClick, which checks it.
     */
    public void setTopBottomBar() {
        vHorizontalLine.setVisibility(View.VISIBLE);
        llTopBottomBar.setVisibility(View.VISIBLE);

        if (!DeviceSessionManager.getInstance().getCurrentVehicle().getHistoric().getWindows().isEmpty()) {
            tvWindow.setText(getString(R.string.historic_activity_select_window));
        } else {
            tvWindow.setText(getString(R.string.historic_activity_no_windows));
            tvEvents.setVisibility(View.GONE);
            vVerticalLine.setVisibility(View.GONE);
        }
    }

    /**
     * translationXBy is relative, so each call must alternate with the flag or the 100-pixel
     * offsets add up; hiding slides right and fades to alpha 0, showing reverses both.
     */
    public void toggleButtons() {
        if (buttonsShowned) {
            rlFocusVehicle.animate().translationXBy(100).alpha(0);
            rlShowAreas.animate().translationXBy(100).alpha(0);
            buttonsShowned = false;
        } else {
            rlFocusVehicle.animate().translationXBy(-100).alpha(1);
            rlShowAreas.animate().translationXBy(-100).alpha(1);
            buttonsShowned = true;
        }
    }

    /**
     * Brings the my-location button back after a camera move, but only with fine location
     * permission, while the button is gone and a window is selected. It becomes visible at the
     * start of the fade so the fade-in can be seen. setListener replaces the listener on the
     * view's single animator, so this listener and the fade-out listener in onClick never both
     * fire.
     */
    public void checkIvMyLocation() {
        if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && ivMyLocation.getVisibility() == View.GONE
                && OnTrackManager.getInstance().getSelectedWindow() != null) {
            ivMyLocation.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ivMyLocation.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Only greys the focus icon and leaves the focus flag alone; callers change the flag
     * themselves, as goToMyLocation does.
     */
    public void changeIVFocusVehicle() {
        disableButton(ivFocusVehicle);
    }

    /**
     * Shows the replay controls and sizes the seekbar so each progress value indexes a tracked
     * point directly. With 5 points max is 4, and progress 4 shows the fifth point. The bar starts
     * at the last point. The my-location button appears only with fine location permission.
     */
    public void setupSeekBar() {
        llBottomBar.setVisibility(View.VISIBLE);
        rlFocusVehicle.setVisibility(View.VISIBLE);
        if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ivMyLocation.setVisibility(View.VISIBLE);
        }
        rlShowAreas.setVisibility(View.VISIBLE);
        rlSpeed.setVisibility(View.VISIBLE);
        int numberOfTickMarks = OnTrackManager.getInstance().getSelectedWindow().getTrackedPoints().size() - 1;
        // A progress already there fires no change, so the point is then shown here.
        boolean unchanged = sbHistoric.getProgress() == numberOfTickMarks;
        // setMax comes before setProgress because progress is clamped to the current max; in the
        // other order a new, larger window could not start at its last point.
        sbHistoric.setEnabled(true);
        sbHistoric.setMax(numberOfTickMarks);
        sbHistoric.setProgress(numberOfTickMarks);
        if (unchanged) onProgressChanged(sbHistoric, numberOfTickMarks, false);
    }

    /**
     * Shows the events button and its divider, and labels the window with its start and end times
     * joined by " - ".
     */
    public void updateSelectedWindow() {
        vVerticalLine.setVisibility(View.VISIBLE);
        tvEvents.setVisibility(View.VISIBLE);
        tvWindow.setText(Operations.parseDateTimeFormat(OnTrackManager.getInstance().getSelectedWindow().getStartDate())
                + " - " + Operations.parseDateTimeFormat(OnTrackManager.getInstance().getSelectedWindow().getEndDate()));
    }

    /**
     * Shows at most one decimal, always rounded up: 42.31 gives "42.4" and 42.0 gives "42". The
     * label is set through runOnUiThread, so this can be called from any thread.
     */
    public void updateSpeed(final double speed) {
        final DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSpeed.setText(df.format(speed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener in loadActivity also gets a tag, and this dispatch relies
        // on it.
        String tag = v.getTag().toString();

        if (tag.equals(BACK)) {
            finish();
        } else if (tag.equals(FROM)) {
            Dialogs.getInstance().showSelectDateTimeDialog(this, SelectDateTimeDialogFragment.FROM);
        } else if (tag.equals(SELECT_WINDOW)) {
            // Opens the window list only after a date was loaded and its history holds at least
            // one window.
            if (DeviceSessionManager.getInstance().getFromDate() != null && DeviceSessionManager.getInstance().getCurrentVehicle().getHistoric() != null) {
                if (!DeviceSessionManager.getInstance().getCurrentVehicle().getHistoric().getWindows().isEmpty()) {
                    Dialogs.getInstance().showWindowsDialog(this);
                }
            }
        } else if (tag.equals(SEE_EVENTS)) {
            // Opens the events dialog only when a window is selected and has at least one
            // highlight.
            if (OnTrackManager.getInstance().getSelectedWindow() != null && !OnTrackManager.getInstance().getSelectedWindow().getHighlights().isEmpty()) {
                Dialogs.getInstance().showHighlightsDialog(this);
            }
        } else if (tag.equals(SHOW_AREAS)) {
            // When the user has no areas or the vehicle has none, the button opens AreasActivity
            // instead of toggling. Otherwise it flips showingAreas, tints the icon and draws or
            // removes the polygons.
            if (OnTrackManager.getInstance().getUser().getAreas().isEmpty() || !DeviceSessionManager.getInstance().getCurrentVehicle().hasAreas()) {
                startActivity(new Intent(this, AreasActivity.class));
            } else {
                if (!showingAreas) {
                    showingAreas = true;
                    enableButton(ivShowAreas);
                    showAreas();
                } else {
                    showingAreas = false;
                    disableButton(ivShowAreas);
                    hideAreas();
                }
            }
        } else if (tag.equals(MY_LOCATION)) {
            // The button fades out and hides only when both location permissions let
            // goToMyLocation start the lookup; a later camera move can bring it back through
            // checkIvMyLocation.
            if (goToMyLocation()) {
                ivMyLocation.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivMyLocation.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } else if (tag.equals(FOCUS_VEHICLE)) {
            // Turning focus off always works. Turning it on fails while no point has been shown,
            // and the icon then stays grey.
            if (focus) {
                removeFocus();
                disableButton(ivFocusVehicle);
            } else {
                if (setFocus()) {
                    enableButton(ivFocusVehicle);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // The selected window is assumed to be non-null whenever the seekbar fires. A window
        // without points has nothing to show.
        if (DeviceSessionManager.getInstance().getCurrentVehicle() != null && !OnTrackManager.getInstance().getSelectedWindow().getTrackedPoints().isEmpty()) {
            // progress is used directly as the point index, which relies on the max set in
            // setupSeekBar.
            TrackedPoint trackedPoint = OnTrackManager.getInstance().getSelectedWindow().getTrackedPoints().get(progress);
            tvTime.setText(Operations.parseDateTimeWithSecondsFormat(trackedPoint.getDate()));
            updateMarkerPosition(trackedPoint.getPosition(), trackedPoint.getBearing());
            updateSpeed(trackedPoint.getSpeed());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The first call after a clear creates the marker, centred on the point with an icon chosen by
     * the current focus, and caches both icon variants. Later calls only move it. Under focus the
     * camera follows at high zoom turned to the bearing, so the marker is not rotated. Without
     * focus the camera stays put and the marker rotates instead.
     */
    public void updateMarkerPosition(LatLng position, int bearing) {
        if (marker != null) {
            marker.setPosition(position);
        } else {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5F, 0.5F);

            Vehicle vehicle = DeviceSessionManager.getInstance().getCurrentVehicle();
            markerOptions.icon(ApplicationManager.getVehicleIcon(vehicle.getType(), vehicle.getColor(), focus));
            currentIcon = ApplicationManager.getVehicleIcon(vehicle.getType(), vehicle.getColor(), false);
            currentPerspectiveIcon = ApplicationManager.getVehicleIcon(vehicle.getType(), vehicle.getColor(), true);
            markerOptions.position(position);

            marker = googleMap.addMarker(markerOptions);
        }

        lastLatlng = position;
        lastBearing = bearing;

        if (focus) {
            CameraPosition.Builder cBuilder = new CameraPosition.Builder();
            cBuilder.zoom(MapParameters.HIGH_ZOOM);
            cBuilder.bearing(bearing);
            cBuilder.target(position);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cBuilder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
        } else {
            marker.setRotation(bearing);
        }
    }

    /**
     * Clears the map, then builds a polyline through every tracked point of the selected window
     * and adds a siren marker for each Incident highlight; highlights of other types are skipped.
     */
    public void paintHistoricPoints() {
        clearMap();

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(ContextCompat.getColor(this, R.color.colorSecondary));
        polylineOptions.width(MapParameters.LINE_WIDTH);

        for (TrackedPoint trackedPoint : OnTrackManager.getInstance().getSelectedWindow().getTrackedPoints()) {
            polylineOptions.add(trackedPoint.getPosition());
        }

        for (Object highlight : OnTrackManager.getInstance().getSelectedWindow().getHighlights()) {
            if (highlight instanceof Incident) {
                Incident incident = (Incident) highlight;

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(incident.getLatitude(), incident.getLongitude()));
                markerOptions.icon(iconSiren);
                markerOptions.anchor(0.5F, 0.5F);

                // Only incidents whose abbreviation starts with "AL" get a title and a snippet
                // with their time, and they are cast to Alarm for the value, so each such
                // highlight must be an Alarm.
                if (incident.getAbbreviation().startsWith("AL")) {
                    markerOptions.title(OnTrackManager.getInstance().getIncidentInformation(incident.getAbbreviation(),
                            ((Alarm) highlight).getValue()));
                    markerOptions.snippet(Operations.parseDateTimeFormat(incident.getDate()));
                }

                googleMap.addMarker(markerOptions);
            }
        }

        // A window without points draws no line and leaves the camera alone. Otherwise the camera
        // keeps its current target and only zooms to medium.
        if (polylineOptions.getPoints().size() > 0) {
            line = googleMap.addPolyline(polylineOptions);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(googleMap.getCameraPosition().target).zoom(MapParameters.MEDIUM_ZOOM).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MapParameters.CAMERA_ANIMATION_DURATION, null);
        }
    }

    /**
     * Returns false and changes nothing before any point has been shown. Otherwise it turns focus
     * on, flies to the last point tilted at high zoom and turned to its bearing, and makes the
     * marker upright with the perspective icon and rotation 0, since the camera bearing now shows
     * the heading.
     */
    public boolean setFocus() {
        if (lastLatlng != null) {
            focus = true;
            CameraPosition.Builder cBuilder = new CameraPosition.Builder();
            cBuilder.target(lastLatlng);
            cBuilder.bearing(lastBearing);
            cBuilder.zoom(MapParameters.HIGH_ZOOM);
            cBuilder.tilt(MapParameters.TILT);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cBuilder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);

            if (marker != null) {
                marker.setFlat(false);
                marker.setRotation(0);
                marker.setIcon(currentPerspectiveIcon);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The camera builder leaves bearing at 0, so the map turns back to north up. The flat marker,
     * rotated by lastBearing, then shows the heading.
     */
    public void removeFocus() {
        focus = false;

        // lastLatlng is null while no point has been shown yet; the camera then stays.
        if (lastLatlng != null) {
            CameraPosition.Builder cBuilder = new CameraPosition.Builder();
            cBuilder.zoom(MapParameters.MEDIUM_ZOOM);
            cBuilder.tilt(MapParameters.NO_TILT);
            cBuilder.target(lastLatlng);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cBuilder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
        }

        if (marker != null) {
            marker.setFlat(true);
            marker.setRotation(lastBearing);
            marker.setIcon(currentIcon);
        }
    }

    /**
     * Needs both fine and coarse location permission. It returns true once the lookup starts,
     * before any location arrives, so true does not mean the camera moved. A null location changes
     * nothing. Otherwise the camera flies there flat at medium zoom, and an active focus is
     * dropped and its icon greyed.
     */
    public boolean goToMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        CameraPosition.Builder cBuilder = new CameraPosition.Builder();
                        cBuilder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                        cBuilder.zoom(MapParameters.MEDIUM_ZOOM);
                        cBuilder.tilt(MapParameters.NO_TILT);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cBuilder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);

                        if (focus) {
                            focus = false;
                            changeIVFocusVehicle();

                            if (marker != null) {
                                marker.setAnchor(0.5F, 0.5F);
                                marker.setIcon(currentIcon);
                            }
                        }
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws a circle for each user area that lists the current vehicle's plate; no current vehicle
     * draws nothing.
     */
    public void showAreas() {
        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            if (DeviceSessionManager.getInstance().getCurrentVehicle() != null && area.hasVehicle(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate())) {
                drawCircle(new LatLng(area.getLatitude(), area.getLongitude()), area.getRadius(), area.isFenceIn());
            }
        }
    }

    /**
     * The list is emptied so a later showAreas or clearMap starts from no polygons.
     */
    public void hideAreas() {
        for (Polygon cir : polygonAreas) {
            cir.remove();
        }

        polygonAreas.clear();
    }

    private void drawCircle(LatLng latLng, int radius, boolean fenceIn) {
        PolygonOptions polygonOptions = new PolygonOptions();
        // Fence-in areas use the secondary colours and all others use the highlight colours, each
        // with a transparent fill.
        if (fenceIn) {
            polygonOptions.strokeColor(ContextCompat.getColor(this, R.color.colorSecondary));
            polygonOptions.fillColor(ContextCompat.getColor(this, R.color.colorSecondaryTransparent));
        } else {
            polygonOptions.strokeColor(ContextCompat.getColor(this, R.color.colorHighlight));
            polygonOptions.fillColor(ContextCompat.getColor(this, R.color.colorHighlightTransparent));
        }

        // The circle is drawn with the area radius plus 50, in the metres that
        // pointAtRangeAndBearing takes.
        for (LatLng latLngPolygon : HistoricActivity.polygonFromCenterDistanceAndSides(latLng, radius + 50, MapParameters.CIRCLE_SIDES)) {
            polygonOptions.add(latLngPolygon);
        }

        polygonAreas.add(googleMap.addPolygon(polygonOptions));
    }

    // Approximates a circle around the center as a polygon with the given number of sides
    public static ArrayList<LatLng> polygonFromCenterDistanceAndSides(LatLng center, double radius, int sides) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        // sides must be positive, since 360 / 0 with two ints throws. With 4 sides the step is 90,
        // giving bearings 0, 90, 180 and 270: north first, then clockwise.
        double step = 360 / sides;

        for(int i = 0 ; i < sides ; i++) {
            latLngs.add(pointAtRangeAndBearing(center, radius, step * i));
        }

        return latLngs;
    }

    // Destination point from a start point, a distance in metres and a bearing in degrees
    private static LatLng pointAtRangeAndBearing(LatLng center, double rangeMeters, double bearingDegrees) {
        // Converts to radians, takes the angular distance as range over the radius from
        // MapParameters, gets the new latitude with asin and the longitude offset with atan2, then
        // converts back to degrees. A longitude past ±180 is wrapped into range by the LatLng
        // constructor.
        double lat1 = center.latitude * Math.PI / 180.0D;
        double angularDistance = rangeMeters / MapParameters.WGS84_MEAN_RADIUS;
        double bearing = bearingDegrees * Math.PI / 180.0D;
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance) + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(bearing));
        return new LatLng(180.0D * lat2 / Math.PI, center.longitude + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(lat1), Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2)) * 180.0D / Math.PI);
    }

    public void clearMap() {
        if (googleMap != null) {
            // The marker and line are removed one by one before clear() and then set to null, so
            // updateMarkerPosition and paintHistoricPoints create them again.
            if (marker != null) {
                marker.remove();
            }
            if (line != null) {
                line.remove();
            }
            // clear() removes every marker, polyline and polygon, including the area polygons, so
            // the areas being shown are drawn again.
            googleMap.clear();
            polygonAreas.clear();
            if (showingAreas) showAreas();
            marker = null;
            line = null;

            // The camera keeps its target but loses any tilt. A target of exactly 0,0 gets zoom 0;
            // any other target gets medium zoom.
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(googleMap.getCameraPosition().target);

            if (googleMap.getCameraPosition().target.latitude == 0 && googleMap.getCameraPosition().target.longitude == 0) {
                builder.zoom(0);
            } else {
                builder.zoom(MapParameters.MEDIUM_ZOOM);
            }

            builder.tilt(MapParameters.NO_TILT);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
        }
    }

    /**
     * Centres on the point at high zoom. The builder leaves tilt and bearing at 0, which also
     * undoes a focus view.
     */
    public void goTo(LatLng latLng) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(MapParameters.HIGH_ZOOM);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
    }

    /**
     * Stores the map and registers this class for map taps and camera moves. It hides the compass
     * and the built-in location button, since ivMyLocation replaces it, and shows the location dot
     * only with fine permission. The camera moves to the last known location only if one exists.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setMyLocationEnabled(ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));

        if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        CameraPosition.Builder cBuilder = new CameraPosition.Builder();
                        cBuilder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                        cBuilder.zoom(MapParameters.MEDIUM_ZOOM);
                        cBuilder.tilt(MapParameters.NO_TILT);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cBuilder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
                    }
                }
            });
        }
    }

    /**
     * Any tap on the map slides the focus and areas buttons in or out.
     */
    @Override
    public void onMapClick(LatLng point) {
        toggleButtons();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        checkIvMyLocation();
    }

    /**
     * Only the tint changes; the view stays enabled and keeps receiving clicks in both states.
     */
    private void enableButton(ImageView imageView) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorSub)));
    }

    private void disableButton(ImageView imageView) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorMapIconGray)));
    }
}
