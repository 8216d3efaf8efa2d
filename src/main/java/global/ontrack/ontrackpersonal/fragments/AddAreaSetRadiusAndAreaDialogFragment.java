/*
 * A dialog step lets the user pick an area's center, either by tapping the map or by choosing a
 * place from an autocomplete search, and then set the radius with a slider. The choice is stored
 * in the shared CreateAreaManager singleton, which the neighbouring dialog steps also read. Tap,
 * place selection, map readiness and slider moves all go through drawCircle, which records the
 * center, redraws the circles and fits the camera to the area. The map and the street-view
 * panorama are embedded views, so the dialog forwards its lifecycle calls to both. Next goes on
 * only once a center exists, Back returns to the area-type step, and a third control switches
 * between the map and a street view of the center.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.maps.android.SphericalUtil;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.Arrays;

public class AddAreaSetRadiusAndAreaDialogFragment extends DialogFragment
		implements View.OnClickListener, PlaceSelectionListener, OnMapReadyCallback, OnStreetViewPanoramaReadyCallback, GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * These tags are set on the clickable views, and onClick dispatches on the tag string, so each
	 * of the three values must differ from the others.
	 */
	private static final String STREET_VIEW = "STREET_VIEW";
	private static final String NEXT = "NEXT";
	private static final String BACK = "BACK";
	
	/**
	 * Fallback camera target, used when fine location permission is missing or reading the last
	 * location throws a SecurityException.
	 */
	private static final double DEFAULT_LATITUDE = 4.710989;
	private static final double DEFAULT_LONGITUDE = -74.072009;
	
	private ImageView ivStreetView;
	private RelativeLayout rlStreetView;
	private SeekBar sbSlider;
	private TextView tvRadius;
	
	private GoogleMap googleMap;
	private MapView mapView;
	private StreetViewPanoramaView panoramaView;
	/**
	 * Stops the slider from stacking several "select a center" alerts while it is dragged before a
	 * center exists; the alert's button listener clears it.
	 */
	private boolean showingDialog;
	private FusedLocationProviderClient mFusedLocationClient;
	private StreetViewPanorama streetViewPanorama;
	/**
	 * Center last drawn by this instance; it stays null until drawCircle first runs, even if
	 * CreateAreaManager already holds a center.
	 */
	private LatLng center;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
		
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_area_set_radius_and_area, null);
		
		builder.setView(view);
		
		// The Places SDK must be initialized before the autocomplete fragment makes requests; the
		// check skips this when the dialog is shown again.
		if (!Places.isInitialized())
			Places.initialize(ApplicationManager.getContext(), ApplicationManager.getAPIKey());
		
		// The result is used without a null check, so a fragment with this id must already be
		// registered in the manager returned by getFragmentManager().
		AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
				this.getFragmentManager().findFragmentById(R.id.f_place_autocomplete);
		
		// Only coordinates are requested, because onPlaceSelected reads nothing but getLatLng().
		autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG));
		autocompleteFragment.setOnPlaceSelectedListener(this);
		// Results are limited to the stored "country_code" preference when one exists, otherwise
		// to the device locale's country.
		autocompleteFragment.setCountry(OnTrackManager.getInstance().getSharedPreference("country_code") != null ?
				OnTrackManager.getInstance().getSharedPreference("country_code") :
				getResources().getConfiguration().locale.getCountry());
		
		// A nonzero stored northeast latitude is taken to mean that bounds were saved; results are
		// then restricted to the rectangle between the stored southwest and northeast corners.
		if (OnTrackManager.getInstance().getSharedPreferenceDouble("northeast_latitude") != 0) {
			autocompleteFragment.setLocationRestriction(
					RectangularBounds.newInstance(
							new LatLng(OnTrackManager.getInstance().getSharedPreferenceDouble("soutwest_latitude"),
									OnTrackManager.getInstance().getSharedPreferenceDouble("soutwest_longitude")),
							new LatLng(OnTrackManager.getInstance().getSharedPreferenceDouble("northeast_latitude"),
									OnTrackManager.getInstance().getSharedPreferenceDouble("northeast_longitude"))
					)
			);
		}
		
		mapView = view.findViewById(R.id.mv_map);
		// Each embedded view gets onCreate with the saved state before its async request. The
		// results arrive later in onMapReady and onStreetViewPanoramaReady, which fill googleMap
		// and streetViewPanorama.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
		
		panoramaView = view.findViewById(R.id.pv_panorama);
		panoramaView.onCreate(savedInstanceState);
		panoramaView.getStreetViewPanoramaAsync(this);
		
		rlStreetView = view.findViewById(R.id.rl_street_view);
		// This tag routes taps on the street-view control to the STREET_VIEW branch of onClick.
		rlStreetView.setTag(STREET_VIEW);
		rlStreetView.setOnClickListener(this);
		ivStreetView = view.findViewById(R.id.iv_street_view);
		
		// Slider progress is the radius above the 200 m minimum
		sbSlider = view.findViewById(R.id.sb_slider);
		// For example, a stored radius of 500 m puts the slider at 300.
		sbSlider.setProgress(CreateAreaManager.getInstance().getRadius() - 200);
		sbSlider.setOnSeekBarChangeListener(this);
		
		tvRadius = view.findViewById(R.id.tv_radius);
		tvRadius.setText(String.valueOf(CreateAreaManager.getInstance().getRadius()) + " m");
		
		Button bNext = view.findViewById(R.id.b_next);
		bNext.setTag(NEXT);
		bNext.setOnClickListener(this);
		Button bBack = view.findViewById(R.id.b_back);
		bBack.setTag(BACK);
		bBack.setOnClickListener(this);
		
		// onMapReady uses this client to fetch the last known location when no center has been
		// chosen yet.
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
		
		return builder.create();
	}
	
	/**
	 * Needs googleMap to be set, which happens in onMapReady. The center is kept both in this
	 * instance and in CreateAreaManager, so later steps and the Next check can see it.
	 */
	private void drawCircle(LatLng center, int radius) {
		
		this.center = center;
		
		// Clearing first means each call leaves only the two circles drawn below, not a trail of
		// earlier ones.
		googleMap.clear();
		
		CreateAreaManager.getInstance().setCenter(this.center);
		
		// The stroke and fill colours are chosen by isFenceIn(): one pair of colours when it is
		// true and another pair when it is false.
		Circle circle = googleMap.addCircle(new CircleOptions()
				.center(CreateAreaManager.getInstance().getCenter())
				.radius(radius)
				.strokeColor(ContextCompat.getColor(getActivity(),
						CreateAreaManager.getInstance().isFenceIn() ? R.color.colorSecondary : R.color.colorHighlight))
				.strokeWidth(2)
				.fillColor(ContextCompat.getColor(getActivity(),
						CreateAreaManager.getInstance().isFenceIn() ? R.color.colorSecondaryTransparent : R.color.colorHighlightTransparent))
		);
		
		// A fixed 10 m dot marks the center point whatever the area radius is.
		googleMap.addCircle(new CircleOptions()
				.center(CreateAreaManager.getInstance().getCenter())
				.radius(10)
				.fillColor(ContextCompat.getColor(getActivity(), R.color.colorOnTitle))
		);
		
		centerCameraToArea(circle);
		
	}
	
	private void centerCameraToArea(Circle circle) {
		
		// An offset of radius×√2 at bearings 45° and 225° gives the northeast and southwest
		// corners of the square around the circle, so the bounds hold the whole circle. For
		// example, with a 200 m radius each corner lies about 283 m from the center, which is
		// roughly 200 m north and 200 m east (or south and west).
		LatLng northEastCircle = SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius()*Math.sqrt(2), 45.0);
		LatLng southWestCircle = SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius()*Math.sqrt(2), 225.0);
		
		LatLngBounds latLngBounds = new LatLngBounds.Builder()
				.include(northEastCircle)
				.include(southWestCircle).build();
		
		// The camera fits these bounds with 10 px padding; this needs the map view to be laid out,
		// so it waits for the view's next pass.
		mapView.post(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,
				10)));
		
	}
	
	@Override
	public void onPlaceSelected(@NonNull Place place) {
		
		// Only the coordinates are used; the circle keeps the radius already stored in
		// CreateAreaManager.
		drawCircle(new LatLng(
				place.getLatLng().latitude,
				place.getLatLng().longitude),
				CreateAreaManager.getInstance().getRadius()
		);
		
	}
	
	/**
	 * This callback and the lifecycle callbacks below forward to both embedded views. The Maps SDK
	 * requires this when MapView and StreetViewPanoramaView are used directly rather than through
	 * their fragments.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		
		mapView.onResume();
		panoramaView.onResume();
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		mapView.onPause();
		panoramaView.onPause();
		
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		mapView.onStart();
		panoramaView.onStart();
		
		// The dialog window exists by onStart, so the background dimming to 60% is applied here.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.6f;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
		
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		mapView.onStop();
		panoramaView.onStop();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		mapView.onSaveInstanceState(outState);
		panoramaView.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onLowMemory() {
		
		super.onLowMemory();
		
		mapView.onLowMemory();
		panoramaView.onLowMemory();
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		mapView.onDestroy();
		panoramaView.onDestroy();
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Every clickable view gets a tag in onCreateDialog, and that tag string chooses the
		// action.
		String action = v.getTag().toString();
		
		switch (action) {
			case NEXT:
				
				// Without a stored center the alert is shown and the method returns early, which
				// skips the autocomplete cleanup below and leaves this step open.
				if (CreateAreaManager.getInstance().getCenter() != null) {
					
					Dialogs.getInstance().dismissDialog(getActivity(), this);
					Dialogs.getInstance().showAddAreaSelectVehiclesDialog(getActivity());
					
				} else {
					Dialogs.getInstance().showAcceptDialog(getActivity(),
							getString(R.string.ontrack_says),
							getString(R.string.areas_activity_must_select_center),
							getString(R.string.accept),
							false
					);
					return;
				}
				
				break;
			case BACK:
				
				// Center and radius stay in CreateAreaManager, so returning to this step later
				// redraws them through onMapReady.
				Dialogs.getInstance().dismissDialog(getActivity(), this);
				Dialogs.getInstance().showAddAreaSetAreaTypeDialog(getActivity());
				
				break;
			case STREET_VIEW:
				
				// Both views must be ready before the street view can follow the map.
				if (streetViewPanorama == null || googleMap == null) return;
				
				// The panorama's visibility serves as the toggle state: INVISIBLE means the map is
				// currently showing.
				if (panoramaView.getVisibility() == View.INVISIBLE) {
					
					if (CreateAreaManager.getInstance().getCenter() != null) {
						
						enableButton(ivStreetView);
						
						panoramaView.setVisibility(View.VISIBLE);
						mapView.setVisibility(View.INVISIBLE);
						
						// The panorama is placed at the stored center. Its camera copies the map's
						// bearing, uses tilt -10 and zoom 1, and animates over 500 ms.
						streetViewPanorama.setPosition(new LatLng(
								CreateAreaManager.getInstance().getCenter().latitude,
								CreateAreaManager.getInstance().getCenter().longitude
						));
						
						StreetViewPanoramaCamera.Builder camera =  new StreetViewPanoramaCamera.Builder()
								.zoom(1)
								.bearing(googleMap.getCameraPosition().bearing)
								.tilt(-10);
						
						streetViewPanorama.animateTo(camera.build(), 500);
						
					} else {
						Dialogs.getInstance().showAcceptDialog(getActivity(),
								getString(R.string.ontrack_says),
								getString(R.string.areas_activity_must_select_center),
								getString(R.string.accept),
								false
						);
					}
					
				} else {
					
					// Switching back greys the icon and shows the map again; the panorama keeps
					// its position.
					disableButton(ivStreetView);
					
					panoramaView.setVisibility(View.INVISIBLE);
					mapView.setVisibility(View.VISIBLE);
					
				}
				
				// The toggle returns here so that the autocomplete fragment is not removed while
				// the dialog stays open.
				return;
		}
		
		// Once Next or Back closes this step the autocomplete fragment is removed from the activity's
		// fragment manager, so it does not remain when this dialog is shown again.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.f_place_autocomplete);
		if (fragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	public void onError(@NonNull Status status) {
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		// Map taps now reach onMapClick, which redraws the circle at the tapped point with the
		// stored radius.
		googleMap.setOnMapClickListener(this);
		
		this.googleMap = googleMap;
		
		// The my-location layer is enabled only with fine location permission; if the call still
		// throws a SecurityException, the layer is switched off instead.
		if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			try {
				this.googleMap.setMyLocationEnabled(true);
			} catch (SecurityException securityException) {
				this.googleMap.setMyLocationEnabled(false);
			}
		}
		
		// These settings keep the map flat and stop gestures from rotating it.
		this.googleMap.getUiSettings().setCompassEnabled(false);
		this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
		this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		
		// With no center yet, the camera moves to the last known location at zoom 15 over 1 s, or
		// to the default coordinates when permission is missing or the request throws. With a
		// stored center, for example after coming back from a later step, the area is redrawn with
		// the stored radius.
		if (CreateAreaManager.getInstance().getCenter() == null) {
			
			if (ApplicationManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
				try {
					mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
						// A null last location leaves the camera where it is; the default
						// coordinates are not used in that case.
						if (location != null) {
							LatLng position =  new LatLng(
									location.getLatitude(),
									location.getLongitude()
							);
							CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
							cameraPosition.target(position);
							cameraPosition.zoom(15);
							cameraPosition.tilt(0);
							googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 1000, null);
						}
					});
				} catch (SecurityException ex) {
					LatLng position =  new LatLng(
							DEFAULT_LATITUDE,
							DEFAULT_LONGITUDE
					);
					CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
					cameraPosition.target(position);
					cameraPosition.zoom(15);
					cameraPosition.tilt(0);
					this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 1000, null);
				}
				
			} else {
				LatLng position =  new LatLng(
						DEFAULT_LATITUDE,
						DEFAULT_LONGITUDE
				);
				CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
				cameraPosition.target(position);
				cameraPosition.zoom(15);
				cameraPosition.tilt(0);
				this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 1000, null);
			}
			
		} else {
			drawCircle(CreateAreaManager.getInstance().getCenter(), CreateAreaManager.getInstance().getRadius());
		}
		
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		
		drawCircle(latLng, CreateAreaManager.getInstance().getRadius());
	
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// The slider only takes effect once a center exists. The radius is progress + 200, so a
		// progress of 300 stores and shows 500 m.
		if (CreateAreaManager.getInstance().getCenter() != null) {
			
			// This can still be null when the manager has a center but this instance has not drawn
			// yet; then only the label and the stored radius change.
			if (center != null) {
				drawCircle(center, progress + 200);
			}
			
			tvRadius.setText(String.valueOf(progress + 200) + " m");
			
			CreateAreaManager.getInstance().setRadius(progress + 200);
			
		} else {
			
			// With no center, the slider snaps back to 0, shown as 200 m. The framework calls
			// onProgressChanged again when setProgress changes the value, and that call lands in
			// this branch again, so showingDialog keeps it to a single alert.
			seekBar.setProgress(0);
			tvRadius.setText(String.valueOf(200) + " m");
			
			if (!showingDialog) {
				showingDialog = true;
				// Pressing the alert's button resets the flag, so a later slider move can show the
				// alert again.
				Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
					@Override
					public void onDialogButtonClick(boolean acceptButton) {
						showingDialog = false;
					}
				});
				Dialogs.getInstance().showAcceptDialogWithEvent(
						getActivity(), getString(R.string.ontrack_says),
						getString(R.string.areas_activity_must_select_center),
						getString(R.string.accept),
						false
				);
			}
			
		}
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStreetViewPanoramaReady(@NonNull StreetViewPanorama streetViewPanorama) {
		// Kept for the street-view toggle, which onClick ignores while this is still null.
		this.streetViewPanorama = streetViewPanorama;
	}
	
	/**
	 * The icon tint shows whether the street view is active (colorSub) or inactive
	 * (colorMapIconGray).
	 */
	private void enableButton(ImageView imageView) {
		ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.colorSub)));
	}
	
	private void disableButton(ImageView imageView) {
		ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.colorMapIconGray)));
	}
	
}
