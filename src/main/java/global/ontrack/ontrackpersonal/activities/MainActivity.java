/*
 * Runs the main map screen. Once the map is ready it checks the store version, then the terms,
 * then loads the user, and finally shows either one vehicle in real time or every vehicle of a
 * group as markers. Two display modes share one map. Single-vehicle mode keeps one marker, a route
 * polyline and area circles, steered by the focus, showPolyline and showingAreas flags. Group mode
 * keeps one marker per tracking-device IMEI in the markers table. User and vehicle state live in
 * the OnTrackManager and DeviceSessionManager singletons, so the current vehicle must be set
 * before the single-vehicle methods run.
 */
package global.ontrack.ontrackpersonal.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.CustomInfoWindowAdapter;
import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.entities.Group;
import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.entities.Permission.PermissionType;
import global.ontrack.ontrackpersonal.entities.ShowableNotification;
import global.ontrack.ontrackpersonal.entities.Status;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.entities.TrackingDevice;
import global.ontrack.ontrackpersonal.entities.TurnOffRequest;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.fragments.ShareTripDialogFragment;
import global.ontrack.ontrackpersonal.listeners.OnTrackListener;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.PusherManager;
import global.ontrack.ontrackpersonal.parameters.MapParameters;
import global.ontrack.ontrackpersonal.tasks.GetCityLatLngBoundsTask;
import global.ontrack.ontrackpersonal.tasks.GetLastPointTask;
import global.ontrack.ontrackpersonal.tasks.GetLastPointsTask;
import global.ontrack.ontrackpersonal.tasks.GetTurnOffRequestTask;
import global.ontrack.ontrackpersonal.tasks.GetVehiclePointsTask;
import global.ontrack.ontrackpersonal.tasks.LogoutTask;
import global.ontrack.ontrackpersonal.tasks.UpdateTurnOffRequestTask;
import global.ontrack.ontrackpersonal.tasks.UpdateTurnOnRequestTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.ImageOperations;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Implements the click, map-ready, map-click, marker-click and camera-move callbacks itself, so
 * the map and every tagged view report back to this one object.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveStartedListener {
    /**
     * Strings stored as view tags and matched with equals in onClick, so each value must stay
     * distinct; if two were equal, the first matching branch in onClick would always win.
     */
    private static final String MENU = "MENU", INCIDENTS = "INCIDENTS", AREAS = "AREAS", REFRESH = "REFRESH", SELECT_VEHICLE = "SELECT_VEHICLE", PROFILE = "PROFILE", CHANGE_ALIAS = "CHANGE_ALIAS", SETTINGS = "SETTINGS", SHARED_TRIPS = "SHARED_TRIPS", MY_LOCATION = "MY_LOCATION", FOCUS_VEHICLE = "FOCUS_VEHICLE", HISTORIC = "HISTORIC", PAYMENTS = "PAYMENTS", POLICE = "POLICE",  SHOW_AREAS = "SHOW_AREAS", STREET_VIEW = "STREET_VIEW", STREET_VIEW_INFORMATION = "STREET_VIEW_INFORMATION", SHOW_POLYLINES = "SHOW_POLYLINES", DEVICE_NOT_WORKING = "DEVICE_NOT_WORKING", HELP = "HELP", GO_TO = "GO_TO", EMERGENCY_MODE = "EMERGENCY_MODE", CENTER = "CENTER", REMOTE_SHUTDOWN = "REMOTE_SHUTDOWN", CHANGE_THEME = "CHANGE_THEME", ACC = "ACC", GPS = "GPS", TRAFFIC = "TRAFFIC", MAP_TYPE = "MAP_TYPE", NO_DEVICE = "NO_DEVICE", CHAT = "CHAT", SHARE_TRIP = "SHARE_TRIP", MAINTENANCE = "MAINTENANCE";

    private DrawerLayout dlDrawer;
    private CircleImageView civVehicleImage, civMenuVehicleImage;
    private TextView tvVehiclePlate, tvVehicleAlias, tvMenuVehiclePlate, tvMenuVehicleAlias, tvLastDate, tvSpeed, tvAreas, tvHistoric, tvProfile, tvSharedTrips, tvPayments, tvPolice, tvSettings, tvVersion, tvSelectedGroup, tvMaintenance;
    private ImageView ivAreas, ivHistoric, ivProfile, ivMaintenance, ivSharedTrips, ivPayments, ivPolice, ivSettings, ivLogo, ivToggleMenu, ivMyLocation, ivFocusVehicle, ivShowPolylines, ivShowAreas, ivMapType, ivTraffic, ivACC, ivGPS, ivSelectVehicle, ivCenter, ivHelp;
    private LinearLayout llUpdate, llRemoteShutdown, llContentMenu, llChangeVehicle, llPayments, llPolice;
    private RelativeLayout rlToggleMenu,rlIncidents, rlSelectVehicle, rlShowAreas, rlFocusVehicle, rlShowPolylines, rlTopBottomBar, rlSpeed, rlBottomMenu, rlMapType, rlTraffic;
    private View vHorizontalSeparator, vVerticalSeparator;
    private Button bGoTo, bShareTrip;
    private EditText etSearch;
    private CardView cvSearch;

    /**
     * Bearing of the latest point given to updateMarkerPosition(TrackedPoint, boolean); setFocus
     * aims the camera with it and removeFocus rotates the flat marker to it.
     */
    private int lastBearing;
    /**
     * Position of the latest single-vehicle point; it stays null until the first point arrives,
     * and until then setFocus returns false.
     */
    private LatLng lastLatlng;

    /**
     * buttonsShowned tracks whether the three side buttons are slid in, and map clicks flip it.
     * focus means the camera follows the vehicle with tilt and bearing. mostFocus records that
     * showing areas turned focus off, so hiding them can turn it back on. showPolyline means each
     * new point extends the route line.
     */
    private boolean buttonsShowned, showingAreas, focus, showPolyline, mostFocus, showingSatellite, showingTraffic;
    /**
     * Positions behind the route line; updateMarkerPosition caps the list at
     * MapParameters.POINTS_QUANTITY by dropping the oldest entry.
     */
    private ArrayList<LatLng> points;
    /**
     * Circles drawn by drawCircle, kept so hideAreas can take each one off the map.
     */
    private ArrayList<Polygon> polygonAreas;
    /**
     * Marker of the single selected vehicle; it is null until the first point arrives and again
     * after clearMap.
     */
    private Marker marker;
    /**
     * Removed and reset to null in clearMap.
     */
    private Marker stopMarker;

    /**
     * Source of the device's last known location for onMapReady, goToMyLocation and
     * getCountryAndCity.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    private MapView mvMap;
    /**
     * Null until onMapReady stores it; selectVehicle and clearMap check it before use.
     */
    private GoogleMap googleMap;
    /**
     * Route line of the single vehicle; it is null when none is drawn.
     */
    private Polyline line;

    /**
     * Share-trip start and end dates and their time and date modes, kept on the activity and read
     * and written through the getters and setters further down.
     */
    private DateTime shareStartDate, shareEndDate;
    private int shareTimeMode, shareDateMode;

    /**
     * Flat and perspective icons for the single marker, both built when that marker is first
     * created; setFocus switches to the perspective one and removeFocus switches back.
     */
    private BitmapDescriptor currentIcon, currentPerspectiveIcon;

    /**
     * Refreshed from the fragment manager on each date set, by the tag shareTripDialogFragment.
     */
    private ShareTripDialogFragment shareTripDialogFragment;

    /**
     * Group-mode markers keyed by tracking-device IMEI. setGroupMarkers rebuilds it, and the plate
     * search, centering and marker clicks look vehicles up through it.
     */
    private Hashtable<String, Marker> markers;

    /**
     * Kept so the plate search and marker clicks can tell the adapter which vehicle the next info
     * window is for.
     */
    private CustomInfoWindowAdapter customInfoWindowAdapter;

    /**
     * Vehicle whose group marker was clicked last; the GO_TO button switches to it, and a 5 second
     * timer in onMarkerClick sets it back to null.
     */
    private Vehicle selectedVehicle;

    /**
     * Checked for 1 by updateLastPointForeground and for 2 by updateRoutePointsForeground; a match
     * resets it to 0 and toggles the route once.
     */
    private int foreground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Created before the map loads because the map-ready callback asks it for the last
        // location.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        loadActionBar();
        loadSideMenu();
        // getMapAsync returns at once; googleMap stays null until onMapReady delivers it.
        loadMap(savedInstanceState);
        loadActivity();

        // Shared by route drawing and area drawing; created here so both start empty.
        polygonAreas = new ArrayList<>();
        points = new ArrayList<>();

        // Side buttons start shown and the camera starts following the vehicle.
        buttonsShowned = true;
        focus = true;

        markers = new Hashtable<>();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView needs each lifecycle event forwarded by hand; onPause, onResume, onDestroy and
        // onSaveInstanceState below do the same.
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

        // Everything below depends on a logged-in user, and a null user only gets the theme
        // refresh.
        User user = OnTrackManager.getInstance().getUser();

        if (user != null) {
            // A user without service gets a blocking dialog. A personal_driver who is not freemium
            // may go to payments or log out, and any other role can only log out. A
            // personal_driver who is freemium gets no dialog at all.
            if (!user.hasService()) {
                if (user.getRole().equals("personal_driver")) {
                    if (!user.isFreemium()) {
                        Dialogs.getInstance().setListener(confirmation -> {
                            if (confirmation) {
                                Intent intent = new Intent(MainActivity.this, PaymentsActivity.class);
                                startActivity(intent);
                            } else {
                                new LogoutTask(MainActivity.this).execute("ws/api/web/v1/w-s-authentication/logout", "token", OnTrackManager.getInstance().getSessionToken());
                            }
                        });

                        String message =  getString(R.string.main_activity_organization_without_service_owner);

                        Dialogs.getInstance().showAcceptCancelDialog(this, getString(R.string.ontrack_says), message, getString(R.string.main_activity_go_to_payments), getString(R.string.settings_activity_logout), false);
                    }
                } else {
                    Dialogs.getInstance().setListener(confirmation -> new LogoutTask(MainActivity.this).execute("ws/api/web/v1/w-s-authentication/logout", "token", OnTrackManager.getInstance().getSessionToken()));

                    String message =  getString(R.string.main_activity_organization_without_service_other);

                    Dialogs.getInstance().showAcceptDialogWithEvent(this, getString(R.string.ontrack_says), message, getString(R.string.settings_activity_logout), false);
                }
            } else if (!user.isFreemium() && user.getSubscriptionStatus() == 1 && !OnTrackManager.getInstance().isPaymentDialogShowed()) {
                OnTrackManager.getInstance().setPaymentDialogShowed(true);
                Dialogs.getInstance().setListener(confirmation -> {
                    if (confirmation) {
                        Intent intent = new Intent(MainActivity.this, PaymentsActivity.class);
                        startActivity(intent);
                    }
                });

                String message =  getString(R.string.main_activity_pending_payments);

                Dialogs.getInstance().showAcceptCancelDialog(this, getString(R.string.ontrack_says), message, getString(R.string.main_activity_go_to_payments), getString(R.string.cancel), false);
            }

            // Coming back to the screen reselects the stored vehicle, which resubscribes its
            // device channel and fetches its last point again. It is skipped when no vehicle is
            // stored or real-time mode is off.
            if (user.getSelectedVehicle() != null && OnTrackManager.getInstance().isInRealTime()) {
                selectVehicle(user.getSelectedVehicle());
            }
        }

        // Reapplied on each resume so the drawer follows the stored THEME preference.
        setMenuTheme();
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
        // Leaving by back drops all live-update subscriptions before the activity finishes.
        PusherManager.getInstance().unsubscribeAllChannels();
        super.onBackPressed();
    }

    private void loadActivity() {
        // Marks the app as in real-time mode; onResume reselects the stored vehicle only while
        // this flag holds.
        OnTrackManager.getInstance().setInRealTime(true);

        rlToggleMenu = findViewById(R.id.rl_toggle_menu);
        rlToggleMenu.setTag(MENU);
        rlToggleMenu.setOnClickListener(this);

        ivToggleMenu = findViewById(R.id.iv_toggle_menu);

        // The image, the group badge, their container and the drawer's change-vehicle row all
        // carry SELECT_VEHICLE, so each of them opens the same selection flow.
        civVehicleImage = findViewById(R.id.civ_selected_vehicle);
        civVehicleImage.setTag(SELECT_VEHICLE);
        civVehicleImage.setOnClickListener(this);

        tvSelectedGroup = findViewById(R.id.tv_selected_group);
        tvSelectedGroup.setTag(SELECT_VEHICLE);
        tvSelectedGroup.setOnClickListener(this);

        rlSelectVehicle = findViewById(R.id.rl_select_vehicle);
        rlSelectVehicle.setTag(SELECT_VEHICLE);
        rlSelectVehicle.setOnClickListener(this);

        ivSelectVehicle = findViewById(R.id.iv_select_vehicle);

        tvVehicleAlias = findViewById(R.id.tv_vehicle_alias);
        // Tapping the alias opens the vehicle profile, but only while the alias is the no-alias
        // placeholder; see CHANGE_ALIAS in onClick.
        tvVehicleAlias.setTag(CHANGE_ALIAS);
        tvVehicleAlias.setOnClickListener(this);

        tvVehiclePlate = findViewById(R.id.tv_vehicle_plate);

        tvLastDate = findViewById(R.id.tv_last_date);

        llUpdate = findViewById(R.id.ll_update);
        llUpdate.setTag(REFRESH);
        llUpdate.setOnClickListener(this);

        ivACC = findViewById(R.id.iv_acc);
        ivACC.setTag(ACC);
        ivACC.setOnClickListener(this);

        ivGPS = findViewById(R.id.iv_gps);
        ivGPS.setTag(GPS);
        ivGPS.setOnClickListener(this);

        rlSpeed = findViewById(R.id.rl_speed);

        ivMyLocation = findViewById(R.id.iv_my_location);
        ivMyLocation.setTag(MY_LOCATION);
        ivMyLocation.setOnClickListener(this);

        rlFocusVehicle = findViewById(R.id.rl_focus_vehicle);
        rlFocusVehicle.setTag(FOCUS_VEHICLE);
        rlFocusVehicle.setOnClickListener(this);

        ivFocusVehicle = findViewById(R.id.iv_focus_vehicle);

        rlShowPolylines = findViewById(R.id.rl_show_polylines);
        rlShowPolylines.setTag(SHOW_POLYLINES);
        rlShowPolylines.setOnClickListener(this);

        ivShowPolylines = findViewById(R.id.iv_show_polylines);

        rlShowAreas = findViewById(R.id.rl_show_areas);
        rlShowAreas.setTag(SHOW_AREAS);
        rlShowAreas.setOnClickListener(this);

        ivShowAreas = findViewById(R.id.iv_show_areas);

        tvSpeed = findViewById(R.id.tv_speed);

        rlIncidents = findViewById(R.id.rl_incidents);
        rlIncidents.setTag(INCIDENTS);
        rlIncidents.setOnClickListener(this);

        ivCenter = findViewById(R.id.iv_center);
        ivCenter.setTag(CENTER);
        ivCenter.setOnClickListener(this);

        ivHelp = findViewById(R.id.iv_help);
        ivHelp.setTag(HELP);
        ivHelp.setOnClickListener(this);

        rlTraffic = findViewById(R.id.rl_traffic);
        rlTraffic.setTag(TRAFFIC);
        rlTraffic.setOnClickListener(this);

        ivTraffic = findViewById(R.id.iv_traffic);

        rlMapType = findViewById(R.id.rl_map_type);
        rlMapType.setTag(MAP_TYPE);
        rlMapType.setOnClickListener(this);

        ivMapType = findViewById(R.id.iv_map_type);

        bShareTrip = findViewById(R.id.b_share);
        bShareTrip.setTag(SHARE_TRIP);
        bShareTrip.setOnClickListener(this);

        bGoTo = findViewById(R.id.b_go_to);
        bGoTo.setTag(GO_TO);
        bGoTo.setOnClickListener(this);

        rlTopBottomBar = findViewById(R.id.rl_top_bottom_bar);

        cvSearch = findViewById(R.id.cv_search);

        etSearch = findViewById(R.id.et_search);
        // Typing a plate of the selected group, matched in full and ignoring case, centres the map
        // on that vehicle's group marker and opens its info window.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, and only a whole-text match triggers, so partial plates
                // do nothing. A selected group is required; selectGroup shows the search card and
                // selectVehicle hides it.
                for (String plate : OnTrackManager.getInstance().getUser().getSelectedGroup().getPlates()) {
                    if (plate.equalsIgnoreCase(s.toString())) {
                        for (Vehicle vehicle : OnTrackManager.getInstance().getUser().getVehicles()) {
                            if (vehicle.getPlate().equals(plate)) {
                                // Vehicles without a marker are passed over, such as those whose
                                // point had a zero latitude or longitude and so was skipped by
                                // setGroupMarkers.
                                Marker marker = markers.get(vehicle.getTrackingDevice().getImei());

                                if (marker != null) {
                                    // The vehicle is set before showInfoWindow, because showing
                                    // the window asks the adapter for its content.
                                    customInfoWindowAdapter.setCurrentVehicle(vehicle);
                                    marker.showInfoWindow();

                                    CameraPosition.Builder builder = new CameraPosition.Builder();
                                    builder.target(marker.getPosition());
                                    builder.zoom(MapParameters.MEDIUM_ZOOM);
                                    builder.tilt(MapParameters.NO_TILT);

                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Speed digits use a bundled font from the assets folder.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
        tvSpeed.setTypeface(typeface);
    }

    private void loadActionBar() {
        // The screen draws its own top bar, so the support action bar is hidden.
        getSupportActionBar().hide();
    }

    private void loadSideMenu() {
        dlDrawer = findViewById(R.id.dl_drawer);

        civMenuVehicleImage = findViewById(R.id.civ_menu_vehicle_image);

        tvMenuVehicleAlias = findViewById(R.id.tv_menu_vehicle_alias);
        tvMenuVehiclePlate = findViewById(R.id.tv_menu_vehicle_plate);

        llChangeVehicle = findViewById(R.id.ll_change_vehicle);
        llChangeVehicle.setTag(SELECT_VEHICLE);
        llChangeVehicle.setOnClickListener(this);

        // selectVehicle shows this row only when the chosen vehicle has turn-off installed.
        llRemoteShutdown = findViewById(R.id.ll_remote_shutdown);
        llRemoteShutdown.setTag(REMOTE_SHUTDOWN);
        llRemoteShutdown.setOnClickListener(this);

        llContentMenu = findViewById(R.id.ll_content_menu);

        rlBottomMenu = findViewById(R.id.rl_bottom_menu);

        RelativeLayout rlMaintenance = findViewById(R.id.rl_maintenance);
        rlMaintenance.setTag(MAINTENANCE);
        rlMaintenance.setOnClickListener(this);

        ivMaintenance = findViewById(R.id.iv_maintenance);
        tvMaintenance = findViewById(R.id.tv_maintenance);

        LinearLayout llHistoric = findViewById(R.id.ll_historic);
        llHistoric.setTag(HISTORIC);
        llHistoric.setOnClickListener(this);

        ivHistoric = findViewById(R.id.iv_historic);
        tvHistoric = findViewById(R.id.tv_historic);

        vVerticalSeparator = findViewById(R.id.v_vertical_separator);
        vHorizontalSeparator = findViewById(R.id.v_horizontal_separator);

        LinearLayout llProfile = findViewById(R.id.ll_profile);
        llProfile.setTag(PROFILE);
        llProfile.setOnClickListener(this);

        ivProfile = findViewById(R.id.iv_profile);
        tvProfile = findViewById(R.id.tv_profile);

        LinearLayout llAreas = findViewById(R.id.ll_areas);
        llAreas.setTag(AREAS);
        llAreas.setOnClickListener(this);

        ivAreas = findViewById(R.id.iv_areas);
        tvAreas = findViewById(R.id.tv_areas);

        LinearLayout llSharedTrips = findViewById(R.id.ll_shared_trips);
        llSharedTrips.setTag(SHARED_TRIPS);
        llSharedTrips.setOnClickListener(this);
        ivSharedTrips = findViewById(R.id.iv_shared_trips);
        tvSharedTrips = findViewById(R.id.tv_shared_trips);

        // Kept as fields so loadUserInformation can hide payments for freemium users and police
        // outside country CO.
        llPayments = findViewById(R.id.ll_payments);
        llPayments.setTag(PAYMENTS);
        llPayments.setOnClickListener(this);

        ivPayments = findViewById(R.id.iv_payments);
        tvPayments = findViewById(R.id.tv_payments);

        llPolice = findViewById(R.id.ll_police);
        llPolice.setTag(POLICE);
        llPolice.setOnClickListener(this);

        ivPolice = findViewById(R.id.iv_police);
        tvPolice = findViewById(R.id.tv_police);

        LinearLayout llSettings = findViewById(R.id.ll_settings);
        llSettings.setTag(SETTINGS);
        llSettings.setOnClickListener(this);

        ivSettings = findViewById(R.id.iv_settings);
        tvSettings = findViewById(R.id.tv_settings);

        // Tapping the logo flips the drawer between the white and black themes through the
        // CHANGE_THEME tag.
        ivLogo = findViewById(R.id.iv_logo);
        ivLogo.setTag(CHANGE_THEME);
        ivLogo.setOnClickListener(this);

        tvVersion = findViewById(R.id.tv_version);
        // The same literal version string that checkVersion compares with the store version.
        tvVersion.setText(getString(R.string.menu_version, "2.0.1"));
    }

    private void loadMap(Bundle savedInstanceState) {
        mvMap = findViewById(R.id.mv_map);
        // MapView needs onCreate with the saved bundle before use; getMapAsync then hands the map
        // to onMapReady.
        mvMap.onCreate(savedInstanceState);
        mvMap.getMapAsync(this);
    }

    public void termsAndConditions() {
        // Null and empty terms both count as nothing to accept, and then loading goes straight on
        // to the user.
        if (OnTrackManager.getInstance().getTermsAndConditions() != null && !OnTrackManager.getInstance().getTermsAndConditions().isEmpty()) {
            Dialogs.getInstance().showTermsAndConditionsDialog(this);
        } else {
            loadUserInformation();
        }
    }

    public void checkVersion() {
        if (OnTrackManager.getInstance().getCurrentStoreAppVersion() != null) {
            // Both versions are split on dots and compared part by part as integers, so each must
            // have at least three numeric parts.
            String[] appVersion = "2.0.1".split("\\.");
            String[] storeVersion = OnTrackManager.getInstance().getCurrentStoreAppVersion().split("\\.");
            boolean updateVersion;

            // Compare major, minor and patch numbers in order
            if (Integer.parseInt(appVersion[0]) == Integer.parseInt(storeVersion[0])) {
                if (Integer.parseInt(appVersion[1]) == Integer.parseInt(storeVersion[1])) {
                    if (Integer.parseInt(appVersion[2]) == Integer.parseInt(storeVersion[2])) {
                        updateVersion = false;
                    } else updateVersion = Integer.parseInt(appVersion[2]) < Integer.parseInt(storeVersion[2]);
                } else updateVersion = Integer.parseInt(appVersion[1]) < Integer.parseInt(storeVersion[1]);
            } else updateVersion = Integer.parseInt(appVersion[0]) < Integer.parseInt(storeVersion[0]);

            // Example: app 2.0.1 against store 2.1.0 has equal majors and then 0 < 1 at the minor,
            // so the update dialog shows. Against store 1.9.9, the major 2 > 1 gives false, and
            // loading continues with the terms. When the update dialog shows, this method does not
            // call termsAndConditions.
            if (updateVersion)
                Dialogs.getInstance().showUpdateVersionDialog(this);
            else
                termsAndConditions();
        } else termsAndConditions();
    }

    public void loadUserInformation() {
        // Shows one vehicle or one group depending on what the user has, hiding the controls that
        // do not apply.
        User user = OnTrackManager.getInstance().getUser();

        // Freemium users lose the payments entry; nothing in this method shows it again.
        if (user.isFreemium())
            llPayments.setVisibility(View.GONE);

        // The police entry is shown only for country code CO.
        llPolice.setVisibility(user.getCountry().equals("CO") ? View.VISIBLE : View.GONE);

        // Without the speed permission the speed gauge is hidden; without the areas permission the
        // area toggle is hidden.
        if (!OnTrackManager.getInstance().hasPermission(PermissionType.PE_SPD))
            rlSpeed.setVisibility(View.GONE);

        if (!OnTrackManager.getInstance().hasPermission(PermissionType.PE_ARE))
            rlShowAreas.setVisibility(View.GONE);

        // Cleared until updateLastPointDate writes the first point's date.
        tvLastDate.setText("");

        // PusherManager gets this activity as context before it subscribes to the user's personal
        // channel and to one incident channel per tracking device.
        PusherManager.getInstance().setContext(this);
        PusherManager.getInstance().subscribeToPersonalChannel(user.getId());

        rlShowPolylines.setVisibility(View.VISIBLE);
        rlFocusVehicle.setVisibility(View.VISIBLE);

        for (TrackingDevice trackingDevice : user.getAllTrackingDevices()) {
            PusherManager.getInstance().addAndSubscribeIncidentDeviceChannel(trackingDevice.getImei());
        }

        if (!user.getGroups().isEmpty()) {
            Group selectedGroup = null;
            for (Group group : user.getGroups()) {
                if (selectedGroup == null || group.getName().equalsIgnoreCase("todos"))
                    selectedGroup = group;
            }

            // The first vehicle becomes the session's current vehicle; the drawer header and
            // remote shutdown read it.
            if (!user.getVehicles().isEmpty())
                DeviceSessionManager.getInstance().setCurrentVehicle(user.getVehicles().get(0), this);

            user.setSelectedGroup(selectedGroup);
            selectGroup(selectedGroup);

            if (user.getVehicles().size() == 1 && user.getGroups().isEmpty()) {
                rlSelectVehicle.setVisibility(View.GONE);
                llChangeVehicle.setVisibility(View.GONE);
            } else {
                rlSelectVehicle.setVisibility(View.VISIBLE);
                llChangeVehicle.setVisibility(View.VISIBLE);
            }
        } else if (!user.getVehicles().isEmpty()) {
            // Without groups, picks the vehicle whose device reported most recently.
            Vehicle lastReportVehicle = null;
            TrackedPoint lastReportPoint = null;

            for (Vehicle vehicle : user.getVehicles()) {
                if (vehicle.getTrackingDevice() != null && vehicle.getTrackingDevice().getLastTrackedPoint() != null) {
                    TrackedPoint trackedPoint = vehicle.getTrackingDevice().getLastTrackedPoint();

                    // The first vehicle with a point seeds the search, and later ones replace it
                    // only with a strictly newer date, so a tie keeps the earlier vehicle.
                    // Example: points at 10:00, 10:05 and 10:05 pick the second vehicle. Vehicles
                    // without a device or a last point are ignored.
                    if (lastReportVehicle == null || (lastReportPoint != null && trackedPoint.getDate().getMillis() > lastReportPoint.getDate().getMillis())) {
                        lastReportVehicle = vehicle;
                        lastReportPoint = trackedPoint;
                    }
                }
            }

            // When no vehicle has a point, the first vehicle is used.
            if (lastReportVehicle == null)
                lastReportVehicle = user.getVehicles().get(0);

            // Stored before selectVehicle, because showRealTime reads the user's stored vehicle.
            user.setSelectedVehicle(lastReportVehicle);
            selectVehicle(lastReportVehicle);

            // A single vehicle has nothing to choose from, so both selector controls are hidden.
            if (user.getVehicles().size() == 1) {
                rlSelectVehicle.setVisibility(View.GONE);
                llChangeVehicle.setVisibility(View.GONE);
            } else{
                rlSelectVehicle.setVisibility(View.VISIBLE);
                llChangeVehicle.setVisibility(View.VISIBLE);
            }
        } else {
            // With no groups and no vehicles, the vehicle-only buttons are hidden and a dialog
            // explains why.
            rlFocusVehicle.setVisibility(View.INVISIBLE);
            rlShowPolylines.setVisibility(View.INVISIBLE);

            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.main_activity_without_vehicles_message), getString(R.string.accept), false);
        }

        rateApp();
    }

    private void rateApp() {
        // The rating dialog shows only when rating is due and the dialog has not been shown yet.
        if (OnTrackManager.getInstance().mustRateApp()) {
            if (!OnTrackManager.getInstance().isRateAppDialogShowed()) {
                Dialogs.getInstance().showRateAppDialog(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view must carry a tag, since toString is called on it.
        String tag = v.getTag().toString();

        if (tag.equals(MENU)) {
            // Fills the drawer header from the current vehicle before opening it; the image is
            // loaded only for a non-empty URL, so otherwise the previous image stays.
            if (!dlDrawer.isDrawerOpen(Gravity.START)) {
                if (DeviceSessionManager.getInstance().getCurrentVehicle() != null) {
                    if (!DeviceSessionManager.getInstance().getCurrentVehicle().getImageURL().equals("")) {
                        ImageLoader.getInstance().displayImage(DeviceSessionManager.getInstance().getCurrentVehicle().getImageURL(), civMenuVehicleImage);
                    }

                    tvMenuVehicleAlias.setText(DeviceSessionManager.getInstance().getCurrentVehicle().getAlias());
                    tvMenuVehiclePlate.setText(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate());
                }

                setMenuTheme();

                dlDrawer.openDrawer(Gravity.START);
            }
        } else if (tag.equals(INCIDENTS)) {
            Intent intent = new Intent(this, IncidentsActivity.class);
            startActivity(intent);
        } else if (tag.equals(AREAS)) {
            // The drawer closes whether or not the areas permission is held.
            dlDrawer.closeDrawer(Gravity.LEFT);

            if (OnTrackManager.getInstance().hasPermission(PermissionType.PE_ARE)) {
                Intent intent = new Intent(this, AreasActivity.class);
                startActivity(intent);
            } else {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
            }
        } else if (tag.equals(REFRESH)) {
            // A manual refresh refetches the last point and passes fromButton as true.
            getLastPoint(true);
        } else if (tag.equals(POLICE)) {
            Intent intent = new Intent(this, PoliceActivity.class);
            startActivity(intent);
            dlDrawer.closeDrawer(Gravity.LEFT);
        } else if (tag.equals(SETTINGS)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            dlDrawer.closeDrawer(Gravity.LEFT);
        } else if (tag.equals(SHOW_AREAS)) {
            // With no areas, or none for the current vehicle, the tap opens the areas screen
            // instead of toggling.
            if (OnTrackManager.getInstance().getUser().getAreas().isEmpty() || !DeviceSessionManager.getInstance().getCurrentVehicle().hasAreas()) {
                Intent intent = new Intent(this, AreasActivity.class);
                startActivity(intent);
            } else {
                if (!showingAreas) {
                    showingAreas = true;

                    enableButton(ivShowAreas);

                    showAreas();

                    OnTrackListener onTrackListener = OnTrackManager.getInstance().getOnTrackListener();

                    if (onTrackListener != null)
                        onTrackListener.onNewNotification(new ShowableNotification(new Notification("", "FA-AFI", "", 0), getString(R.string.main_activity_areas_notification_title), getString(R.string.main_activity_areas_drawed), false));

                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(googleMap.getCameraPosition().target);
                    builder.zoom(MapParameters.MEDIUM_ZOOM);
                    builder.tilt(MapParameters.NO_TILT);

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), 500, null);

                    // Showing areas stops the camera following the vehicle; mostFocus records that
                    // focus was on, so hiding the areas can restore it.
                    if (focus) {
                        focus = false;

                        changeIVFocusVehicle();

                        if (marker != null) {
                            marker.setIcon(currentIcon);
                        }

                        mostFocus = true;
                    }

                    // The view is fitted to the centres of the vehicle's areas; with a single area
                    // the box is that centre padded by BOUNDS_OFFSET on every side.
                    LatLng southwest = new LatLng(getBottomAreaLatitude(), getLeftAreaLongitude());
                    LatLng northeast = new LatLng(getTopAreaLatitude(), getRightAreaLongitude());
                    LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), MapParameters.CAMERA_ANIMATION_DURATION, null);

                } else {
                    showingAreas = false;

                    disableButton(ivShowAreas);

                    hideAreas();

                    OnTrackListener onTrackListener = OnTrackManager.getInstance().getOnTrackListener();

                    if (onTrackListener != null)
                        onTrackListener.onNewNotification(new ShowableNotification(new Notification("", "FA-AFO", "", 0), getString(R.string.main_activity_areas_notification_title), getString(R.string.main_activity_areas_removed), false));

                    // Focus is restored only if showing areas had taken it away, and mostFocus is
                    // cleared first so this happens once. The inner check mirrors the
                    // FOCUS_VEHICLE toggle: if focus came back on in the meantime, this turns it
                    // off instead.
                    if (mostFocus) {
                        mostFocus = false;

                        if (focus) {
                            removeFocus();
                            disableButton(ivFocusVehicle);
                        } else {
                            checkIvMyLocation();
                            if (setFocus())
                                enableButton(ivFocusVehicle);
                        }
                    }
                }
            }
        } else if (tag.equals(MY_LOCATION)) {
            // The button fades out only when the permission check passes; goToMyLocation returns
            // before the location itself arrives.
            if (goToMyLocation()) {
                ivMyLocation.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set to GONE after the fade, which is the state checkIvMyLocation looks
                        // for before fading the button back in.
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
            // Toggles following; setFocus fails while no point has arrived, and then the button
            // stays grey.
            if (focus) {
                removeFocus();
                disableButton(ivFocusVehicle);
            } else {
                checkIvMyLocation();
                if (setFocus()) {
                    enableButton(ivFocusVehicle);
                }
            }
        } else if (tag.equals(SHOW_POLYLINES)) {
            showRoutePoints();
        } else if (tag.equals(MAINTENANCE)) {
            dlDrawer.closeDrawer(Gravity.LEFT);
            // The drawer closes first, then the maintenance permission decides between the screen
            // and a refusal dialog.
            if (OnTrackManager.getInstance().hasPermission(PermissionType.PE_MNTE)) {
                Intent intent = new Intent(this, VehicleMaintenanceActivity.class);
                startActivity(intent);
            } else {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
            }
        } else if (tag.equals(NO_DEVICE)) {
            Dialogs.getInstance().showNoDeviceDialog(this);
        } else if (tag.equals(DEVICE_NOT_WORKING)) {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.main_activity_device_not_working), getString(R.string.accept), true);
        } else if (tag.equals(EMERGENCY_MODE)) {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.main_activity_emergency_mode), getString(R.string.accept), true);
        } else if (tag.equals(SHARE_TRIP)) {
            if (OnTrackManager.getInstance().hasPermission(PermissionType.PE_SHR)) {
                // With several vehicles the user first picks one; with one vehicle the date mode
                // dialog opens directly.
                if (OnTrackManager.getInstance().getUser().getVehicles().size() > 1) {
                    Dialogs.getInstance().showShareSelectVehicleDialog(this);
                } else {
                    Dialogs.getInstance().showShareSelectDateModeDialog(this);
                }
            } else {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
            }
        } else if (tag.equals(HISTORIC)) {
            dlDrawer.closeDrawer(Gravity.LEFT);
            Intent intent = new Intent(this, HistoricActivity.class);
            startActivity(intent);
        } else if (tag.equals(SELECT_VEHICLE)) {
            if (dlDrawer.isDrawerOpen(Gravity.START)) {
                dlDrawer.closeDrawer(Gravity.LEFT);
            }

            // The selector arrow turns half a turn on each tap, but the dialog opens only when
            // there is more than one vehicle or at least one group.
            rlSelectVehicle.animate().rotationBy(180).setDuration(1000);

            if (OnTrackManager.getInstance().getUser().getVehicles().size() > 1 || !OnTrackManager.getInstance().getUser().getGroups().isEmpty()) {
                Dialogs.getInstance().showSelectVehicleDialog(this);
            }
        } else if (tag.equals(ACC)) {
            if (DeviceSessionManager.getInstance().getCurrentVehicle() != null) {
                // ACC 0 reads as vehicle off and any other value as on; GPS below works the same
                // way. A current vehicle with a tracking device and a last status is required.
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getLastStatus().getAcc() == 0 ? R.string.main_activity_vehicle_off : R.string.main_activity_vehicle_on), getString(R.string.accept), true);
            }
        } else if (tag.equals(GPS)) {
            if (DeviceSessionManager.getInstance().getCurrentVehicle() != null) {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getLastStatus().getGps() == 0 ? R.string.main_activity_gps_off : R.string.main_activity_gps_on), getString(R.string.accept), true);
            }
        } else if (tag.equals(CHANGE_THEME)) {
            // Flips the stored THEME boolean and repaints the drawer at once.
            if (!OnTrackManager.getInstance().getSharedPreferenceBoolean("THEME"))
                OnTrackManager.getInstance().setSharedPreference("THEME", true);
            else
                OnTrackManager.getInstance().setSharedPreference("THEME", false);

            setMenuTheme();
        } else if (tag.equals(PROFILE)) {
            dlDrawer.closeDrawer(Gravity.LEFT);
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if (tag.equals(SHARED_TRIPS)) {
            dlDrawer.closeDrawer(Gravity.LEFT);
            if (OnTrackManager.getInstance().hasPermission(PermissionType.PE_SHR)) {
                Intent intent = new Intent(this, SharedTripsActivity.class);
                startActivity(intent);
            } else {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
            }
        } else if (tag.equals(CHANGE_ALIAS)) {
            // Only a vehicle still showing the no-alias placeholder opens its profile; once an
            // alias is set the tap does nothing.
            if (DeviceSessionManager.getInstance().getCurrentVehicle().getAlias().equals(getString(R.string.vehicle_no_alias))) {
                OnTrackManager.getInstance().setSelectedProfileVehicle(DeviceSessionManager.getInstance().getCurrentVehicle());
                Intent intent = new Intent(this, VehicleProfileActivity.class);
                startActivity(intent);
            }
        } else if (tag.equals(STREET_VIEW_INFORMATION)) {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.main_activity_street_view_message), getString(R.string.accept), false);
        } else if (tag.equals(REMOTE_SHUTDOWN)) {
            // The current vehicle is stored before the permission check; the request uses its
            // plate, and manageRemoteShutdown reads the same stored vehicle.
            OnTrackManager.getInstance().setSelectedRemoteShutdownVehicle(DeviceSessionManager.getInstance().getCurrentVehicle());

            if (OnTrackManager.getInstance().hasPermission(PermissionType.PE_RESH)) {
                new GetTurnOffRequestTask(this).execute("ws/api/web/v1/turnoff-request/current-turnoff-request", "plate", OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getPlate());
            } else {
                Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.permission_not_granted), getString(R.string.accept), false);
            }
        } else if (tag.equals(TRAFFIC)) {
            // The flag, the button tint and the map layer flip together; selectVehicle resets all
            // three to off.
            showingTraffic = !showingTraffic;

            if (showingTraffic) {
                enableButton(ivTraffic);
            } else {
                disableButton(ivTraffic);
            }

            googleMap.setTrafficEnabled(showingTraffic);
        } else if (tag.equals(MAP_TYPE)) {
            // Switches between satellite and normal map types, with the button tinted while
            // satellite shows.
            showingSatellite = !showingSatellite;

            if (showingSatellite) {
                enableButton(ivMapType);
            } else {
                disableButton(ivMapType);
            }

            googleMap.setMapType(showingSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        } else if (tag.equals(PAYMENTS)) {
            dlDrawer.closeDrawer(Gravity.LEFT);
            Intent intent = new Intent(this, PaymentsActivity.class);
            startActivity(intent);
        } else if (tag.equals(CENTER)) {
            center();
        } else if (tag.equals(HELP)) {
            showHelp();
        } else if (tag.equals(GO_TO)) {
            goTo();
        }
    }

    public void showRoutePoints() {
        // Toggles the route line: turning it off removes the line, and turning it on either draws
        // the points already held or requests the last POINTS_QUANTITY points.
        if (showPolyline) {
            showPolyline = false;

            clearPolyline();

            disableButton(ivShowPolylines);
        } else {
            // A device with this exact IMEI skips the request: up to two of the oldest held points
            // are dropped and the rest are drawn at once. Example: five held points leave three
            // drawn.
            if (DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei().equals("111113333355555")) {
                showPolyline = true;

                enableButton(ivShowPolylines);

                if (!DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().isEmpty())
                    DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().remove(0);
                if (!DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().isEmpty())
                    DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().remove(0);

                paintRoutePoints();
            } else {
                try {
                    // Unlike the branch above, showPolyline and the button tint are not changed
                    // here; showPolyline() is the method that sets both once the device holds
                    // points.
                    new GetVehiclePointsTask(this).execute("ws/api/web/v1/w-s-location/last-points", "devices", JSONManager.getActualDeviceID(), "quantity", String.valueOf(MapParameters.POINTS_QUANTITY));
                } catch (JSONException e) {
                    // The device argument is built as JSON, and a JSONException there ends in a
                    // generic error dialog.
                    Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ws_json_error_title), getString(R.string.ws_json_error_message), getString(R.string.accept), false);
                }
            }
        }
    }

    public void showRealTime() {
        // The order matters: the current vehicle must be set before updateStatus and getLastPoint
        // read it.
        DeviceSessionManager.getInstance().setIsRealTime(true);

        User user = OnTrackManager.getInstance().getUser();

        DeviceSessionManager.getInstance().setCurrentVehicle(user.getSelectedVehicle(), MainActivity.this);

        updateStatus();

        // Real-time starts with the route flag off, so new points only move the marker.
        disableShowPolylines();

        getLastPoint(false);
    }

    private void getLastPoint(boolean fromButton) {
        // Subscribes to live updates for the current device before the one-point fetch.
        PusherManager.getInstance().subscribeToDeviceChannel(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei());

        try {
            // Focus is turned on, so arriving points drive the camera with tilt and bearing.
            focus = true;

            enableButton(ivFocusVehicle);

            // quantity 1 asks only for the latest point; fromButton is handed to the task
            // unchanged.
            new GetLastPointTask(this, fromButton).execute("ws/api/web/v1/w-s-location/last-points", "devices", JSONManager.getActualDeviceID(), "quantity", "1");
        } catch (JSONException e) {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ws_json_error_title), getString(R.string.ws_json_error_message), getString(R.string.accept), false);
        }
    }

    private void getLastPoints() {
        try {
            // Same endpoint, at one point each, for the device list built by
            // JSONManager.getActualDeviceIDs.
            new GetLastPointsTask(this).execute("ws/api/web/v1/w-s-location/last-points", "devices", JSONManager.getActualDeviceIDs(), "quantity", "1");
        } catch (JSONException e) {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ws_json_error_title), getString(R.string.ws_json_error_message), getString(R.string.accept), false);
        }
    }

    private void animateCameraToBounds(ArrayList<LatLng> latLngs) {
        // Needs at least one point, since LatLngBounds.Builder.build throws when nothing was
        // included; both callers check for an empty list first. The 200 pixel padding keeps edge
        // markers off the border.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
    }

    public void updateLastPointDate(boolean comparar) {
        // Reads the last held point, so the device must hold at least one.
        TrackedPoint lastPoint = DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().get(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().size() - 1);
        // The current time is captured once, so the label branches and the delayed run compare
        // against the same instant. Example: today is day 200 and the point is on day 197 of the
        // same year, which gives the days text with 3. Day 199 gives yesterday, day 200 gives the
        // time with seconds, and a point from an earlier year gets the friendly date.
        DateTime dateTime = DateTime.now();

        // With comparar set and two or more points, an unchanged date means no new report: the
        // label reads up to date in the highlight colour for 4 seconds and then goes back to the
        // date text.
        if (comparar && DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().size() > 1) {
            TrackedPoint beforeLastPoint = DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().get(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getTrackedPoints().size() - 2);

            if (lastPoint.getDate().equals(beforeLastPoint.getDate())) {
                tvLastDate.setText(getString(R.string.main_activity_up_to_date));
                tvLastDate.setTextColor(ContextCompat.getColor(this, R.color.colorHighlight));

                // The Handler posts to the thread that created it, and the label is rewritten
                // there after 4000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Day-of-year differences only work within one calendar year, so yesterday
                        // needs the same year. Example: Jan 1 against Dec 31 gives 1 - 365 = -364,
                        // which falls past the yesterday and days branches to the year test.
                        if (dateTime.getYear() == lastPoint.getDate().getYear() && dateTime.getDayOfYear() - lastPoint.getDate().getDayOfYear() == 1)
                            tvLastDate.setText(getString(R.string.main_activity_yesterday, Operations.parseDateTimeFormat(lastPoint.getDate())));
                        else if (dateTime.getYear() > lastPoint.getDate().getYear())
                            tvLastDate.setText(Operations.parseDateTimeFormatUserFriendly(lastPoint.getDate()));
                        else if (dateTime.getDayOfYear() - lastPoint.getDate().getDayOfYear() > 1)
                            tvLastDate.setText(getString(R.string.main_activity_days, dateTime.getDayOfYear() - lastPoint.getDate().getDayOfYear()));
                        else
                            tvLastDate.setText(Operations.parseDateTimeWithSecondsFormat(lastPoint.getDate()));

                        tvLastDate.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorOnTitle));
                    }
                }, 4000);

                // Returns early so the label is not rewritten before the delay ends.
                return;
            }
        }

        // The order of branches matters: a difference of exactly one day within the same year reads
        // as yesterday before the year check is made.
        if (dateTime.getYear() == lastPoint.getDate().getYear() && dateTime.getDayOfYear() - lastPoint.getDate().getDayOfYear() == 1)
            tvLastDate.setText(getString(R.string.main_activity_yesterday, Operations.parseDateTimeFormat(lastPoint.getDate())));
        else if (dateTime.getYear() > lastPoint.getDate().getYear())
            tvLastDate.setText(Operations.parseDateTimeFormatUserFriendly(lastPoint.getDate()));
        else if (dateTime.getDayOfYear() - lastPoint.getDate().getDayOfYear() > 1)
            tvLastDate.setText(getString(R.string.main_activity_days, dateTime.getDayOfYear() - lastPoint.getDate().getDayOfYear()));
        else
            tvLastDate.setText(Operations.parseDateTimeWithSecondsFormat(lastPoint.getDate()));

        // Resets the highlight colour the up-to-date branch may have left.
        tvLastDate.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorOnTitle));
    }

    public void selectVehicle(Vehicle vehicle) {
        // Leaves the previous device's live channel before switching vehicles.
        if (DeviceSessionManager.getInstance().getCurrentVehicle() != null) {
            PusherManager.getInstance().unsubscribeFromDeviceChannel();
        }

        // Switches the top bar to the single-vehicle layout: search and group badge hidden,
        // vehicle controls shown; selectGroup does the reverse.
        cvSearch.setVisibility(View.GONE);
        tvSelectedGroup.setVisibility(View.GONE);
        rlTopBottomBar.setVisibility(View.VISIBLE);

        if (!OnTrackManager.getInstance().hasPermission(PermissionType.PE_SPD))
            rlSpeed.setVisibility(View.GONE);
        else
            rlSpeed.setVisibility(View.VISIBLE);

        ivACC.setVisibility(View.VISIBLE);
        ivGPS.setVisibility(View.VISIBLE);

        bShareTrip.setVisibility(View.VISIBLE);
        bGoTo.setVisibility(View.GONE);

        rlIncidents.setVisibility(View.VISIBLE);
        ivCenter.setVisibility(View.GONE);
        ivHelp.setVisibility(View.GONE);
        // The remote shutdown row shows only for vehicles with turn-off installed.
        llRemoteShutdown.setVisibility(vehicle.isTurnOffInstalled() ? View.VISIBLE : View.GONE);

        // Areas and traffic reset to off for the new vehicle; the map layer is touched only once
        // the map exists, but the flags always reset.
        showingAreas = false;

        disableButton(ivShowAreas);

        if (googleMap != null)
            googleMap.setTrafficEnabled(false);

        showingTraffic = false;

        disableButton(ivTraffic);

        if (OnTrackManager.getInstance().hasPermission(PermissionType.PE_ARE))
            rlShowAreas.setVisibility(View.VISIBLE);

        rlFocusVehicle.setVisibility(View.VISIBLE);
        rlShowPolylines.setVisibility(View.VISIBLE);
        // The my-location button needs fine-location permission.
        ivMyLocation.setVisibility(ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ? View.VISIBLE : View.GONE);

        // Removes circles left by the previous vehicle.
        if (!OnTrackManager.getInstance().getUser().getAreas().isEmpty())
            hideAreas();

        // An empty image URL falls back to the default vehicle drawable in both the bar and the
        // drawer.
        if (vehicle.getImageURL().equals("")) {
            civVehicleImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_vehicle));
            civMenuVehicleImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_vehicle));
        } else {
            ImageLoader.getInstance().displayImage(vehicle.getImageURL(), civVehicleImage);
            ImageLoader.getInstance().displayImage(vehicle.getImageURL(), civMenuVehicleImage);
        }

        tvVehicleAlias.setText(vehicle.getAlias());
        tvVehiclePlate.setText(getString(R.string.main_activity_plate, vehicle.getPlate()));

        // showRealTime reads the user's stored selected vehicle, not this argument, so callers
        // store the vehicle first, as loadUserInformation, goTo and onResume do.
        showRealTime();
    }

    /**
     * The badge holds the first letter of up to two words, for example "Flota Norte" gives "FN".
     * Consecutive spaces produce empty words, which are skipped.
     */
    public void selectGroup(Group group) {
        String[] words = group.getName().split(" ");
        String tag = "";

        for (String word : words) {
            if (word.isEmpty())
                continue;

            tag += word.substring(0, 1);

            if (tag.length() == 2)
                break;
        }

        // Shows the search card so a plate can be typed to find a vehicle in the group.
        cvSearch.setVisibility(View.VISIBLE);

        tvSelectedGroup.setVisibility(View.VISIBLE);
        tvSelectedGroup.setText(tag.toUpperCase());

        tvVehicleAlias.setText(group.getName());


        // One plate uses a singular string; any other count, zero included, goes into the plural
        // string.
        if (group.getPlates().size() == 1)
            tvVehiclePlate.setText(ApplicationManager.getContext().getString(R.string.main_activity_total_vehicles_one));
        else
            tvVehiclePlate.setText(ApplicationManager.getContext().getString(R.string.main_activity_total_vehicles_other, group.getPlates().size()));

        // Hides the single-vehicle controls and shows centre and help, the opposite of
        // selectVehicle.
        ivACC.setVisibility(View.GONE);
        ivGPS.setVisibility(View.GONE);

        rlTopBottomBar.setVisibility(View.GONE);
        rlSpeed.setVisibility(View.GONE);
        rlShowAreas.setVisibility(View.GONE);
        rlFocusVehicle.setVisibility(View.GONE);
        rlShowPolylines.setVisibility(View.GONE);
        rlIncidents.setVisibility(View.GONE);
        ivCenter.setVisibility(View.VISIBLE);
        ivHelp.setVisibility(View.VISIBLE);
        ivMyLocation.setVisibility(View.GONE);
        bShareTrip.setVisibility(View.GONE);

        // Requests one last point for each of the user's devices, for the group markers.
        getLastPoints();
    }

    private void goTo() {
        // Switches from a clicked group marker to that vehicle. The group is cleared and the
        // vehicle stored before selectVehicle, which reads the stored vehicle. Nothing happens
        // once the 5 second timer from onMarkerClick has cleared selectedVehicle.
        if (selectedVehicle != null) {
            OnTrackManager.getInstance().getUser().setSelectedVehicle(selectedVehicle);
            OnTrackManager.getInstance().getUser().setSelectedGroup(null);
            selectVehicle(selectedVehicle);
        }
    }

    public void updateVehicleInformation(Vehicle vehicle) {
        // Refreshes the top bar only; unlike selectVehicle, the plate is shown as is, without the
        // plate format string, and the drawer image is left alone.
        if (vehicle.getImageURL().equals("")) {
            civVehicleImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_vehicle));
        } else {
            ImageLoader.getInstance().displayImage(vehicle.getImageURL(), civVehicleImage);
        }

        tvVehicleAlias.setText(vehicle.getAlias());
        tvVehiclePlate.setText(vehicle.getPlate());
    }

    public void updateStatus() {
        // ACC and GPS icons follow the current device's last status: 0 shows off, and any other
        // value shows on.
        Status status = DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getLastStatus();

        if (status.getAcc() == 0) {
            ivACC.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vehicle_off));
        } else {
            ivACC.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vehicle_on));
        }

        if (status.getGps() == 0) {
            ivGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gps_off));
        } else {
            ivGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gps_on));
        }
    }

    public void showPolyline() {
        // Turns the route flag on only when the device holds points, and labels the time of the
        // newest one; otherwise a dialog says there are none and the flag is left as it was.
        TrackingDevice trackingDevice = DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice();

        if (!trackingDevice.getTrackedPoints().isEmpty()) {
            showPolyline = true;

            enableButton(ivShowPolylines);

            TrackedPoint lastTrackedPoint = trackingDevice.getTrackedPoints().get(trackingDevice.getTrackedPoints().size() - 1);

            tvLastDate.setText(Operations.parseDateTimeWithSecondsFormat(lastTrackedPoint.getDate()));
        } else {
            Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.main_activity_vehicle_without_points), getString(R.string.accept), true);
        }
    }

    private void enableShowPolylines() {
        // The flag always changes, but the tint changes only while the button is visible.
        showPolyline = true;

        if (rlShowPolylines.getVisibility() == View.VISIBLE)
            enableButton(ivShowPolylines);
    }

    private void disableShowPolylines() {
        // Same rule as enableShowPolylines: the flag always clears, and the tint changes only
        // while the button is visible.
        showPolyline = false;

        if (rlShowPolylines.getVisibility() == View.VISIBLE)
            disableButton(ivShowPolylines);
    }

    public void changeIVFocusVehicle() {
        // Only greys the focus button; callers change the focus flag themselves.
        disableButton(ivFocusVehicle);
    }

    public void setSharedFromDate(DateTime dateTime) {
        // Looks the dialog up by its fragment tag on each call, so it must be showing under
        // shareTripDialogFragment.
        shareTripDialogFragment = (ShareTripDialogFragment) getSupportFragmentManager().findFragmentByTag("shareTripDialogFragment");
        shareTripDialogFragment.setSharedFromDate(dateTime);
    }

    public void setSharedToDate(DateTime dateTime) {
        // Same lookup as setSharedFromDate, for the end of the shared range.
        shareTripDialogFragment = (ShareTripDialogFragment) getSupportFragmentManager().findFragmentByTag("shareTripDialogFragment");
        shareTripDialogFragment.setSharedToDate(dateTime);
    }

    public void toggleButtons() {
        // Slides the three side buttons 100 pixels right and fades them out, or slides them back
        // and fades them in. translationXBy is relative, so this flag must stay in step with their
        // real position or they drift further each time.
        if (buttonsShowned) {
            rlShowPolylines.animate().translationXBy(100f).alpha(0.0f);
            rlFocusVehicle.animate().translationXBy(100f).alpha(0.0f);
            rlShowAreas.animate().translationXBy(100f).alpha(0.0f);

            buttonsShowned = false;
        } else {
            rlShowPolylines.animate().translationXBy(-100f).alpha(1.0f);
            rlFocusVehicle.animate().translationXBy(-100f).alpha(1.0f);
            rlShowAreas.animate().translationXBy(-100f).alpha(1.0f);

            buttonsShowned = true;
        }
    }

    public void checkIvMyLocation() {
        // Fades the my-location button back in after goToMyLocation hid it, and only with
        // fine-location permission. While a group is selected, visibility stays GONE and only the
        // alpha changes.
        if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && ivMyLocation.getVisibility() == View.GONE) {
            ivMyLocation.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (OnTrackManager.getInstance().getUser().getSelectedGroup() == null)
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

    private void setMenuTheme() {
        // A true THEME gives a white drawer with dark tints; false gives a black drawer with white
        // tints. The content and bottom areas always get the same background, written once
        // directly and once negated.
        boolean white = OnTrackManager.getInstance().getSharedPreferenceBoolean("THEME");

        llContentMenu.setBackground(ContextCompat.getDrawable(this, white ? R.drawable.drawable_white_color : R.drawable.drawable_black_color));
        rlBottomMenu.setBackground(ContextCompat.getDrawable(this, !white ? R.drawable.drawable_black_color : R.drawable.drawable_white_color));

        civMenuVehicleImage.setBorderColor(ContextCompat.getColor(this, white ? R.color.colorSecondary : android.R.color.white));

        tvMenuVehicleAlias.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));
        tvMenuVehiclePlate.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivMaintenance, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvMaintenance.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivHistoric, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvHistoric.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        vVerticalSeparator.setBackgroundColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));
        vHorizontalSeparator.setBackgroundColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivProfile, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvProfile.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivAreas, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvAreas.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivSharedTrips, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvSharedTrips.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivPayments, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvPayments.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivPolice, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvPolice.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivSettings, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvSettings.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));

        ImageViewCompat.setImageTintList(ivLogo, ColorStateList.valueOf(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white)));
        tvVersion.setTextColor(ContextCompat.getColor(this, white ? R.color.colorOnTitle : android.R.color.white));
    }

    public void updateLastPointForeground() {
        // Acts only when foreground is 1, and clears it so the route toggles just once.
        if (foreground == 1) {
            foreground = 0;
            showRoutePoints();
        }
    }

    public void updateRoutePointsForeground() {
        // Same as updateLastPointForeground, but for the value 2.
        if (foreground == 2) {
            foreground = 0;
            showRoutePoints();
        }
    }

    public void updateSpeed(TrackedPoint trackedPoint) {
        // getSpeed yields an integer here, since it also feeds the int parameter of
        // getVehicleBitmapForGroup, so values print whole: 42 shows as 42.
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);

        // runOnUiThread lets callers on other threads update the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Points older than ten minutes show a speed of zero
                if (DateTime.now().getMillis() - trackedPoint.getDate().getMillis() <= 600000L) {
                    tvSpeed.setText(df.format(trackedPoint.getSpeed()));
                } else {
                    tvSpeed.setText(df.format(0));
                }
            }
        });
    }

    //Getters & Setters

    public int getShareDateMode() {
        // Share-trip modes and dates follow, stored as given with no checks.
        return shareDateMode;
    }

    public void setShareDateMode(int shareDateMode) {
        this.shareDateMode = shareDateMode;
    }

    public int getShareTimeMode() {
        return shareTimeMode;
    }

    public void setShareTimeMode(int shareTimeMode) {
        this.shareTimeMode = shareTimeMode;
    }

    public DateTime getShareStartDate() {
        return shareStartDate;
    }

    public void setShareStartDate(DateTime shareStartDate) {
        this.shareStartDate = shareStartDate;
    }

    public DateTime getShareEndDate() {
        return shareEndDate;
    }

    public void setShareEndDate(DateTime shareEndDate) {
        this.shareEndDate = shareEndDate;
    }

    public void updateMarkerPosition(TrackedPoint point, boolean comparar) {
        // The point joins the device's history first; with comparar false, the date label is
        // updated at once.
        DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().addTrackedPoint(point);

        if (!comparar)
            updateLastPointDate(false);

        // The first point creates the marker, anchored at its centre so rotation pivots there;
        // icons for both focus states are built now and reused later.
        if (marker == null) {
            MarkerOptions options = new MarkerOptions();
            options.anchor(0.5f, 0.5f);

            Vehicle vehicle = DeviceSessionManager.getInstance().getCurrentVehicle();

            // The first icon matches the current focus state.
            options.icon(ApplicationManager.getVehicleIcon(vehicle.getType(), vehicle.getColor(), focus));

            currentIcon = ApplicationManager.getVehicleIcon(vehicle.getType(), vehicle.getColor(), false);
            currentPerspectiveIcon = ApplicationManager.getVehicleIcon(vehicle.getType(), vehicle.getColor(), true);
            options.position(point.getPosition());

            marker = googleMap.addMarker(options);
        } else {
            marker.setPosition(point.getPosition());
        }

        // Remembered so setFocus and removeFocus can aim the camera without a new point.
        lastLatlng = point.getPosition();

        // With the route on, the whole polyline is rebuilt for each point: the old line is
        // removed, the point appended, and the oldest dropped past POINTS_QUANTITY. Example: with
        // a limit of 3 and points A, B, C, adding D leaves B, C, D.
        if (showPolyline) {
            if (line != null)
                line.remove();

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(ContextCompat.getColor(this, R.color.colorSecondary));
            polylineOptions.width(MapParameters.LINE_WIDTH);

            points.add(point.getPosition());

            if (points.size() > MapParameters.POINTS_QUANTITY)
                points.remove(0);

            polylineOptions.addAll(points);

            line = googleMap.addPolyline(polylineOptions);
        }

        lastBearing = point.getBearing();

        // While following, the camera turns to the point's bearing at high zoom with tilt.
        // Otherwise the camera stays where it is and the marker itself rotates to the bearing.
        if (focus) {
            checkIvMyLocation();

            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.bearing(point.getBearing());
            builder.target(point.getPosition());
            builder.zoom(MapParameters.HIGH_ZOOM);
            builder.tilt(MapParameters.TILT);

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
        } else {
            marker.setRotation(lastBearing);
        }
    }

    public void setGroupMarkers(Map<String, TrackedPoint> pointsMap) {
        // googleMap.clear removes every object on the map, the single-vehicle ones included,
        // before the group markers are rebuilt from scratch.
        googleMap.clear();
        markers.clear();

        ArrayList<LatLng> latLngs = new ArrayList<>();

        // One marker per group plate whose vehicle is found among the user's vehicles; plates
        // without a matching vehicle are skipped.
        for (String plate : OnTrackManager.getInstance().getUser().getSelectedGroup().getPlates()) {
            Vehicle vehicle = null;
            for (Vehicle v : OnTrackManager.getInstance().getUser().getVehicles()) {
                if (v.getPlate().equals(plate)) {
                    vehicle = v;
                    break;
                }
            }

            if (vehicle != null) {
                // pointsMap must hold a point under the IMEI of each group vehicle that is found.
                TrackedPoint point =  pointsMap.get(vehicle.getTrackingDevice().getImei());

                // Points with a zero latitude or longitude get no marker and are not added to the
                // history.
                if (point.getPosition().latitude != 0 && point.getPosition().longitude != 0) {
                    vehicle.getTrackingDevice().addTrackedPoint(point);

                    MarkerOptions options = new MarkerOptions();
                    options.position(point.getPosition());
                    options.icon(getVehicleBitmapForGroup(point.getDate(), point.getSpeed()));

                    markers.put(vehicle.getTrackingDevice().getImei(), googleMap.addMarker(options));
                    latLngs.add(point.getPosition());
                }
            }
        }

        // The camera moves only when at least one marker was placed.
        if (!latLngs.isEmpty())
            animateCameraToBounds(latLngs);

        // Subscribes to the device channels that feed group updates.
        PusherManager.getInstance().subscribeToDeviceChannels();
    }

    private void center() {
        // Fits the camera around every group marker; with no markers nothing moves.
        ArrayList<LatLng> latLngs = new ArrayList<>();
        Enumeration<String> enumeration = markers.keys();

        while (enumeration.hasMoreElements()) {
            String imei = enumeration.nextElement();

            Marker marker = markers.get(imei);

            latLngs.add(marker.getPosition());
        }

        if (!latLngs.isEmpty())
            animateCameraToBounds(latLngs);
    }

    private void showHelp() {
        Dialogs.getInstance().showHelpDialog(this);
    }

    private BitmapDescriptor getVehicleBitmapForGroup(DateTime date, int speed) {
        // A point older than ten minutes (600000 ms) gets the not-moving icon whatever its speed.
        // A recent point with speed above 0 gets moving, and one at 0 gets waiting. Example: a
        // point 11 minutes old at 60 shows not-moving.
        int icon;

        if (DateTime.now().getMillis() - date.getMillis() > 600000L) {
           icon = R.drawable.ic_vehicle_not_moving;
        } else {
            if (speed > 0) {
                icon = R.drawable.ic_vehicle_moving;
            } else {
                icon = R.drawable.ic_vehicle_waiting;
            }
        }

        return ImageOperations.bitmapDescriptorFromVector(this, icon);
    }

    public void updateMarkerPosition(String imei, TrackedPoint trackedPoint) {
        // Points with a zero latitude or longitude are ignored. A vehicle must exist for this
        // IMEI; its history and last point are updated even when it has no marker.
        if (trackedPoint.getPosition().latitude != 0 && trackedPoint.getPosition().longitude != 0) {
            Marker marker = markers.get(imei);
            Vehicle vehicle = getVehicleWithImei(imei);

            vehicle.getTrackingDevice().addTrackedPoint(trackedPoint);
            vehicle.getTrackingDevice().setLastTrackedPoint(trackedPoint);

            if (marker != null) {
                marker.setPosition(trackedPoint.getPosition());
                marker.setIcon(getVehicleBitmapForGroup(trackedPoint.getDate(), trackedPoint.getSpeed()));

                // An open info window is shown again so it picks up the new data.
                if (marker.isInfoWindowShown())
                    marker.showInfoWindow();
            }
        }
    }

    public void paintRoutePoints() {
        // Replaces any existing line, then rebuilds the list from the device's held points in
        // their stored order.
        if (line != null) {
            line.remove();
            points.clear();
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(ContextCompat.getColor(this, R.color.colorSecondary));
        polylineOptions.width(MapParameters.LINE_WIDTH);

        TrackingDevice trackingDevice = DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice();

        for (TrackedPoint point : trackingDevice.getTrackedPoints()) {
            points.add(point.getPosition());
        }

        polylineOptions.addAll(points);

        line = googleMap.addPolyline(polylineOptions);

        // The camera fits the route only when not following; while following, it stays on the
        // vehicle.
        if (!focus) {
            LatLng southwest = new LatLng(getBottomLatitude(trackingDevice.getTrackedPoints()), getLeftLongitude(trackingDevice.getTrackedPoints()));
            LatLng northeast = new LatLng(getTopLatitude(trackingDevice.getTrackedPoints()), getRightLongitude(trackingDevice.getTrackedPoints()));
            LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), MapParameters.CAMERA_ANIMATION_DURATION, null);
        }
    }

    public void showAreas() {
        // Draws one circle for each area that includes the current vehicle's plate; with no
        // current vehicle, nothing is drawn.
        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            System.out.println("YAY latitude: " + area.getLatitude());
            System.out.println("YAY longitude: " + area.getLongitude());
            if (DeviceSessionManager.getInstance().getCurrentVehicle() != null && area.hasVehicle(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate()))
                drawCircle(new LatLng(area.getLatitude(), area.getLongitude()), area.getRadius(), area.isFenceIn());
        }
    }

    public void hideAreas() {
        // Removes every drawn circle and empties the list, so showAreas starts fresh.
        for (Polygon polygonArea : polygonAreas) {
            polygonArea.remove();
        }

        polygonAreas.clear();
    }

    private void drawCircle(LatLng center, int radius, boolean isFenceIn) {
        // Inside fences use the secondary colours and outside fences the highlight colours; the
        // circle is approximated by a polygon with CIRCLE_SIDES corners.
        PolygonOptions polygonOptions = new PolygonOptions();

        polygonOptions.strokeWidth(2);

        if (isFenceIn) {
            polygonOptions.strokeColor(ContextCompat.getColor(this, R.color.colorSecondary));
            polygonOptions.fillColor(ContextCompat.getColor(this, R.color.colorSecondaryTransparent));
        } else {
            polygonOptions.strokeColor(ContextCompat.getColor(this, R.color.colorHighlight));
            polygonOptions.fillColor(ContextCompat.getColor(this, R.color.colorHighlightTransparent));
        }

        for (LatLng point : polygonFromCenterDistanceAndSides(center, radius, MapParameters.CIRCLE_SIDES)) {
            polygonOptions.add(point);
        }

        polygonAreas.add(googleMap.addPolygon(polygonOptions));
    }

    public static ArrayList<LatLng> polygonFromCenterDistanceAndSides(LatLng center, double radius, int sides)
    {
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        // sides must be positive, since zero throws ArithmeticException in the integer division.
        // 360 / sides is integer division: for 36 sides the step is 10, giving bearings 0, 10, up
        // to 350.
        double step = 360 / sides;
        for (int a = 0; a < sides; a++)
        {
            latLngs.add(pointAtRangeAndBearing(center, radius, a * step));
        }

        return latLngs;
    }

    private static LatLng pointAtRangeAndBearing(LatLng center, double rangeMeters, double bearingDegrees)
    {
        double latitude, longitude;

        double toRadians = Math.PI / 180;
        double r = MapParameters.WGS84_MEAN_RADIUS;             // m
        double d = rangeMeters;                  // m
        double lat1 = center.latitude * toRadians; // rad
        double lon1 = center.longitude * toRadians; // rad
        double bearing = bearingDegrees * toRadians; // rad

        // Great-circle destination on a sphere of radius r, where d / r is the angular distance
        // covered. Example: bearing 0 makes the atan2 term 0, so longitude stays and latitude
        // grows by that angle in degrees.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / r) +
                Math.cos(lat1) * Math.sin(d / r) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(d / r) * Math.cos(lat1),
                Math.cos(d / r) - Math.sin(lat1) * Math.sin(lat2));

        // Back to degrees; longitude is not wrapped, so near the antimeridian it can leave the
        // -180 to 180 range.
        lat2 = lat2 / toRadians;
        lon2 = lon2 / toRadians;

        latitude = lat2;
        longitude = lon2;

        return new LatLng(latitude, longitude);
    }

    public boolean goToMyLocation() {
        // Both fine and coarse location permission are required. The method returns true as soon
        // as the request starts, before the location arrives, and a null last location moves
        // nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null) {
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                    builder.zoom(MapParameters.MEDIUM_ZOOM);
                    builder.tilt(MapParameters.NO_TILT);

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);

                    // Moving to the user's location stops following the vehicle and puts back the
                    // flat centred icon.
                    if (focus) {
                        focus = false;

                        changeIVFocusVehicle();

                        if (marker != null) {
                            marker.setAnchor(0.5f, 0.5f);
                            marker.setIcon(currentIcon);
                        }
                    }
                }
            });

            return true;
        }

        return false;
    }

    public boolean setFocus() {
        // Needs a received point, and returns false otherwise so callers leave the button grey.
        if (lastLatlng != null) {
            focus = true;

            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(lastLatlng);
            builder.bearing(lastBearing);
            builder.zoom(MapParameters.HIGH_ZOOM);
            builder.tilt(MapParameters.TILT);

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);

            if (marker != null) {
                // The marker stands upright without rotation and uses the perspective icon,
                // because the camera bearing now carries the heading.
                marker.setFlat(false);
                marker.setRotation(0);
                marker.setIcon(currentPerspectiveIcon);
            }

            return true;
        }

        return false;
    }

    public void removeFocus() {
        // Drops to medium zoom without tilt; the builder's bearing stays 0, so the map turns north
        // up.
        focus = false;

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(MapParameters.MEDIUM_ZOOM);
        builder.tilt(MapParameters.NO_TILT);
        builder.target(lastLatlng);

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);

        if (marker != null) {
            // A flat marker rotates with the map, so it now shows the last bearing itself.
            marker.setFlat(true);
            marker.setRotation(lastBearing);
            marker.setIcon(currentIcon);
        }
    }

    public double getTopLatitude(ArrayList<TrackedPoint> trackedPoints) {
        // Largest latitude plus BOUNDS_OFFSET; starting at -Double.MAX_VALUE lets any point
        // replace it. Example: latitudes 4.60 and 4.65 give 4.65 plus the offset here and 4.60
        // minus it from getBottomLatitude.
        double top = -Double.MAX_VALUE;

        for (TrackedPoint trackedPoint : trackedPoints) {
            if (trackedPoint.getPosition().latitude > top)
                top = trackedPoint.getPosition().latitude;
        }

        return top + MapParameters.BOUNDS_OFFSET;
    }

    public double getBottomLatitude(ArrayList<TrackedPoint> trackedPoints) {
        // Smallest latitude minus BOUNDS_OFFSET; together with the other three helpers it gives
        // paintRoutePoints a padded box.
        double bottom = Double.MAX_VALUE;

        for (TrackedPoint trackedPoint : trackedPoints) {
            if (trackedPoint.getPosition().latitude < bottom)
                bottom = trackedPoint.getPosition().latitude;
        }

        return bottom - MapParameters.BOUNDS_OFFSET;
    }

    public double getRightLongitude(ArrayList<TrackedPoint> trackedPoints) {
        // Largest longitude plus BOUNDS_OFFSET, for the east edge of the route box.
        double right = -Double.MAX_VALUE;

        for (TrackedPoint trackedPoint : trackedPoints) {
            if (trackedPoint.getPosition().longitude > right)
                right = trackedPoint.getPosition().longitude;
        }

        return right + MapParameters.BOUNDS_OFFSET;
    }

    public double getLeftLongitude(ArrayList<TrackedPoint> trackedPoints) {
        // Smallest longitude minus BOUNDS_OFFSET, for the west edge of the route box.
        double left = Double.MAX_VALUE;

        for (TrackedPoint trackedPoint : trackedPoints) {
            if (trackedPoint.getPosition().longitude < left)
                left = trackedPoint.getPosition().longitude;
        }

        return left - MapParameters.BOUNDS_OFFSET;
    }

    /**
     * Bounds come from the centres of the current vehicle's areas, the ones drawn, not their
     * radii, so a large circle can extend past the fitted view; the 0.007-degree padding only
     * partly covers it.
     */
    public double getTopAreaLatitude() {
        double top = -Double.MAX_VALUE;

        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            if (area.hasVehicle(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate()) && area.getLatitude() > top)
                top = area.getLatitude();
        }

        return top + MapParameters.BOUNDS_OFFSET;
    }

    /**
     * Same plate filter as getTopAreaLatitude; an area counts only if it includes the current
     * vehicle's plate, so a current vehicle is required.
     */
    public double getBottomAreaLatitude() {
        double bottom = Double.MAX_VALUE;

        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            if (area.hasVehicle(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate()) && area.getLatitude() < bottom)
                bottom = area.getLatitude();
        }

        return bottom - MapParameters.BOUNDS_OFFSET;
    }

    /**
     * East edge of the area box, from the area centres only.
     */
    public double getRightAreaLongitude() {
        double right = -Double.MAX_VALUE;

        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            if (area.hasVehicle(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate()) && area.getLongitude() > right)
                right = area.getLongitude();
        }

        return right + MapParameters.BOUNDS_OFFSET;
    }

    /**
     * West edge of the area box, from the area centres only.
     */
    public double getLeftAreaLongitude() {
        double left = Double.MAX_VALUE;

        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            if (area.hasVehicle(DeviceSessionManager.getInstance().getCurrentVehicle().getPlate()) && area.getLongitude() < left)
                left = area.getLongitude();
        }

        return left - MapParameters.BOUNDS_OFFSET;
    }

    public void clearPolyline() {
        // Also sets line to null and empties points, so the next drawing starts without old
        // positions.
        if (line != null) {
            line.remove();
            line = null;
            points.clear();
        }
    }

    public void clearMap() {
        // Removes the single-vehicle marker, stop marker and line, then everything else, and nulls
        // their fields so the next point creates a fresh marker.
        if (googleMap != null) {
            if (marker != null)
                marker.remove();

            if (stopMarker != null)
                stopMarker.remove();

            if (line != null)
                line.remove();

            googleMap.clear();

            points.clear();
            marker = null;
            stopMarker = null;
            line = null;

            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(googleMap.getCameraPosition().target);

            // A camera sitting exactly at 0,0, as before any position was shown, zooms fully out;
            // any other target gets medium zoom.
            if (googleMap.getCameraPosition().target.latitude == 0 && googleMap.getCameraPosition().target.longitude == 0)
                builder.zoom(0);
            else
                builder.zoom(MapParameters.MEDIUM_ZOOM);

            builder.tilt(MapParameters.NO_TILT);

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
        }
    }

    public void manageRemoteShutdown() {
        // Routes by the stored vehicle's turn-off request. With no request, the shutdown screen
        // opens. A request with no turn-off date is pending shutdown. A turn-off date without a
        // turn-on request opens the turn-on screen. Otherwise the turn-on is pending.
        TurnOffRequest turnOffRequest = OnTrackManager.getInstance().getSelectedRemoteShutdownVehicle().getTurnOffRequest();

        if (turnOffRequest != null) {
            if (turnOffRequest.getTurnOffDate() == null) {
                // Whether the user can confirm in the app depends on isSmsRemoteOff of the current
                // session vehicle; without it the user gets only an informational dialog.
                if (!DeviceSessionManager.getInstance().getCurrentVehicle().isSmsRemoteOff())
                    Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.remote_shutdown_activity_pending_confirmation), getString(R.string.accept), false);
                else {
                    // The listener is set before the dialog shows; a yes sends the confirmation
                    // for this request id.
                    Dialogs.getInstance().setListener(confirmation -> {
                        if (confirmation) {
                            new UpdateTurnOffRequestTask(this).execute("ws/api/web/v1/turnoff-request/confirm-turnoff-request", "id", String.valueOf(turnOffRequest.getId()));
                        }
                    });

                    String message =  getString( R.string.remote_shutdown_activity_pending_confirmation_turn_off);

                    Dialogs.getInstance().showAcceptCancelDialog(this, getString(R.string.remote_shutdown_activity_pending_confirmation_title), message, getString(R.string.yes), getString(R.string.no), false);
                }
            } else if(turnOffRequest.getRequestTurnOnDate() == null) {
                Intent intent = new Intent(this, RequestTurnOnActivity.class);
                startActivity(intent);
            } else {
                if (!DeviceSessionManager.getInstance().getCurrentVehicle().isSmsRemoteOff()) {
                    Dialogs.getInstance().showAcceptDialog(this, getString(R.string.ontrack_says), getString(R.string.remote_shutdown_activity_pending_confirmation), getString(R.string.accept), false);
                } else{
                    // Same pattern for a pending turn-on: a yes confirms this request id through
                    // the turn-on endpoint.
                    Dialogs.getInstance().setListener(confirmation -> {
                        if (confirmation) {
                            new UpdateTurnOnRequestTask(this).execute("ws/api/web/v1/turnoff-request/confirm-turnon-request", "id", String.valueOf(turnOffRequest.getId()));
                        }
                    });

                    String message = getString(R.string.remote_shutdown_activity_pending_confirmation_turn_on);

                    Dialogs.getInstance().showAcceptCancelDialog(this, getString(R.string.remote_shutdown_activity_pending_confirmation_title), message, getString(R.string.yes), getString(R.string.no), false);
                }
            }
        } else {
            // No request yet, so the shutdown screen opens for the stored vehicle.
            Intent intent = new Intent(this, RemoteShutdownActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, since every later map call goes through this field.
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        // The built-in my-location button is turned off, and ivMyLocation stands in for it; the
        // blue dot shows only with fine-location permission.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setMyLocationEnabled(ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));

        // Taps on an info window are accepted and ignored.
        this.googleMap.setOnInfoWindowClickListener(marker -> {});

        if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // With fine-location permission, the country and city are refreshed and the camera
            // starts at the last known location.
            getCountryAndCity();

            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null) {
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                    builder.zoom(MapParameters.MEDIUM_ZOOM);
                    builder.tilt(MapParameters.NO_TILT);

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);
                }
            });
        }

        // Created here and kept in a field so marker clicks and the plate search can set its
        // vehicle.
        customInfoWindowAdapter = new CustomInfoWindowAdapter();
        this.googleMap.setInfoWindowAdapter(customInfoWindowAdapter);

        // The version, terms and user-loading chain starts only once the map exists, because
        // loading the user draws on it.
        checkVersion();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The IMEI is found by scanning the table. The single-vehicle marker is not in it, so imei
        // is null there, and getVehicleWithImei then finds no match, since no IMEI equals null.
        String imei = getImeiFromMarker(marker);
        Vehicle vehicle = getVehicleWithImei(imei);

        customInfoWindowAdapter.setCurrentVehicle(vehicle);

        marker.showInfoWindow();

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(marker.getPosition());
        builder.zoom(MapParameters.MEDIUM_ZOOM);
        builder.tilt(MapParameters.NO_TILT);

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), MapParameters.CAMERA_ANIMATION_DURATION, null);

        // The clicked vehicle is held for goTo, which switches from the group to this vehicle.
        selectedVehicle = vehicle;

        // The single-vehicle marker has no vehicle to go to.
        bGoTo.setVisibility(vehicle != null ? View.VISIBLE : View.GONE);

        // After 5 seconds the go-to button hides and the held vehicle is forgotten.
        new Handler().postDelayed(() -> {
            bGoTo.setVisibility(View.GONE);
            selectedVehicle = null;
        }, 5000);

        // Returning true consumes the click, so the map's default marker handling does not also
        // run.
        return true;
    }

    private String getImeiFromMarker(Marker marker) {
        // Reverse lookup through the whole table; it returns null for a marker that is not a group
        // marker.
        Enumeration<String> enumeration = markers.keys();

        while (enumeration.hasMoreElements()) {
            String imei = enumeration.nextElement();
            Marker thisMarker = markers.get(imei);

            if (thisMarker != null && thisMarker.equals(marker))
                return imei;
        }

        return null;
    }

    private Vehicle getVehicleWithImei(String imei) {
        // Returns the first vehicle whose device IMEI matches, and null when none does; each
        // vehicle must have a tracking device.
        for (Vehicle vehicle : OnTrackManager.getInstance().getUser().getVehicles()) {
            if (vehicle.getTrackingDevice().getImei().equals(imei))
                return vehicle;
        }

        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map slides the side buttons out or back in.
        toggleButtons();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Any camera move may bring back the my-location button.
        checkIvMyLocation();
    }

    private void getCountryAndCity() {
        // Geocodes again only when no last position is stored, no city bounds are stored, or the
        // device is more than 40 km (40000 m) from the stored position. Example: 35 km away with
        // both stored, it is skipped.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                float results[] = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), OnTrackManager.getInstance().getSharedPreferenceDouble("last_latitude"), OnTrackManager.getInstance().getSharedPreferenceDouble("last_longitude"), results);

                if (OnTrackManager.getInstance().getSharedPreferenceDouble("last_latitude") == 0 || OnTrackManager.getInstance().getSharedPreferenceDouble("northeast_latitude") == 0 || results[0] > 40000) {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses;
                    try {
                        // Geocoder asks for a single address; an IOException from the lookup is
                        // caught and ignored, so nothing is stored.
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        if (addresses.size() > 0) {
                            // The position is stored only once it was geocoded, so a failure is
                            // tried again next time.
                            OnTrackManager.getInstance().setSharedPreference("last_latitude", location.getLatitude());
                            OnTrackManager.getInstance().setSharedPreference("last_longitude", location.getLongitude());
                            OnTrackManager.getInstance().setSharedPreference("country_code", addresses.get(0).getCountryCode());
                            OnTrackManager.getInstance().setSharedPreference("city", addresses.get(0).getLocality());
                            // City bounds are requested by locality and country code.
                            new GetCityLatLngBoundsTask().execute(addresses.get(0).getLocality(), addresses.get(0).getCountryCode());
                        }
                    } catch (IOException ignored) { }
                }
            }
        });
    }

    private void enableButton(ImageView imageView) {
        // Active buttons are tinted colorSub and disableButton tints them colorMapIconGray; only
        // the tint changes, not whether they respond to clicks.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorSub)));
    }

    private void disableButton(ImageView imageView) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorMapIconGray)));
    }
}
