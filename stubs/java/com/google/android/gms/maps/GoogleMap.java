// Stand-in for Google Maps' GoogleMap: keeps what it is given, calls its listeners and draws on its MapView (no tiles).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final RectF infoWindowRect = new RectF();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only stored here: draw never paints traffic, unlike Google Maps, which shows a traffic
        // layer.
        trafficEnabled = enabled;
        redraw();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMapType(int type) {
        // Any value other than MAP_TYPE_SATELLITE draws as normal here; the real class also
        // defines none, terrain and hybrid types.
        mapType = type;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // 3 = REASON_DEVELOPER_ANIMATION
        move(update.position != null ? update.position : fit(update.bounds, update.padding), 3);
        // The camera jumps at once, durationMs is ignored, and onFinish runs before this method
        // returns; the real map animates over time and calls back when the animation ends.
        if (callback != null) callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        redraw();
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        redraw();
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        infoWindowMarker = null;
        redraw();
    }

    // What is on the map, and the hooks the shapes and a host use.

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowMarker == null ? null : infoWindowView;
    }

    /** Opens the marker's info window (through the adapter, else its title and snippet); null closes it. */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (marker != null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker != null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        infoWindowMarker = window == null ? null : marker;
        infoWindowView = window;
        redraw();
    }

    public void remove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
        polygons.remove(shape);
        if (shape == infoWindowMarker) infoWindowMarker = null;
        redraw();
    }

    public void redraw() {
        view.postInvalidate();
    }

    /** A tap on a marker: its listener, else the default (info window and camera on the marker). */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
            // 2 = REASON_API_ANIMATION
            move(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing), 2);
        }
    }

    /** A tap on the map away from markers: closes the info window, then the listener. */
    public void clickMap(LatLng point) {
        showInfoWindow(null);
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    void tap(float x, float y) {
        if (infoWindowMarker != null && infoWindowRect.contains(x, y)) {
            clickInfoWindow();
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (bounds(markers.get(i)).contains(x, y)) {
                clickMarker(markers.get(i));
                return;
            }
        }
        clickMap(fromScreen(x, y));
    }

    void pan(float dx, float dy, boolean started) {
        if (!uiSettings.isScrollGesturesEnabled()) return;
        // 1 = REASON_GESTURE
        if (started && onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(1);
        camera = new CameraPosition(fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy), camera.zoom, camera.tilt, camera.bearing);
        redraw();
    }

    private void move(CameraPosition position, int reason) {
        if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
        camera = new CameraPosition(position.target, Math.max(2, Math.min(21, position.zoom)), position.tilt, position.bearing);
        redraw();
    }

    /** The camera that shows the bounds within the view less the padding (the screen size while the view is not laid out). */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // When the view is not laid out, this falls back to the screen size, where the real
        // newLatLngBounds(bounds, padding) update fails because the map size is 0.
        int w = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double south = y(bounds.southwest.latitude), north = y(bounds.northeast.latitude);
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360 / 360;
        double world = 256 * metrics.density;
        double zoom = Math.min(Math.log(Math.max(1, w - 2 * padding) / (world * dx)), Math.log(Math.max(1, h - 2 * padding) / (world * (south - north)))) / Math.log(2);
        return new CameraPosition(new LatLng(latitude((south + north) / 2), bounds.getCenter().longitude), (float) Math.min(21, zoom), 0, 0);
    }

    private double scale() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private PointF toScreen(LatLng point) {
        double dx = x(point.longitude) - x(camera.target.longitude);
        dx -= Math.round(dx);
        return new PointF((float) (view.getWidth() / 2f + dx * scale()),
                (float) (view.getHeight() / 2f + (y(point.latitude) - y(camera.target.latitude)) * scale()));
    }

    private LatLng fromScreen(float x, float y) {
        return new LatLng(latitude(y(camera.target.latitude) + (y - view.getHeight() / 2f) / scale()),
                (x(camera.target.longitude) + (x - view.getWidth() / 2f) / scale()) * 360 - 180);
    }

    private RectF bounds(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        float w = 16 * view.getResources().getDisplayMetrics().density, h = w, u = 0.5f, v = 0.5f;
        if (marker.getIcon() != null) {
            Bitmap bitmap = marker.getIcon().getBitmap(view.getContext());
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            u = marker.getAnchorU();
            v = marker.getAnchorV();
        }
        return new RectF(p.x - u * w, p.y - v * h, p.x + (1 - u) * w, p.y + (1 - v) * h);
    }

    private Path path(List<LatLng> points) {
        Path path = new Path();
        for (LatLng point : points) {
            PointF p = toScreen(point);
            if (path.isEmpty()) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }

    private static Paint paint(Paint.Style style, int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF2E4A33 : 0xFFECE8DC);
        for (Polygon polygon : polygons) {
            Path path = path(polygon.getPoints());
            path.close();
            canvas.drawPath(path, paint(Paint.Style.FILL, polygon.getFillColor(), 0));
            canvas.drawPath(path, paint(Paint.Style.STROKE, polygon.getStrokeColor(), polygon.getStrokeWidth()));
        }
        for (Circle circle : circles) {
            PointF c = toScreen(circle.getCenter());
            float r = (float) (circle.getRadius() * scale() / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(circle.getCenter().latitude))));
            canvas.drawCircle(c.x, c.y, r, paint(Paint.Style.FILL, circle.getFillColor(), 0));
            canvas.drawCircle(c.x, c.y, r, paint(Paint.Style.STROKE, circle.getStrokeColor(), circle.getStrokeWidth()));
        }
        for (Polyline polyline : polylines)
            canvas.drawPath(path(polyline.getPoints()), paint(Paint.Style.STROKE, polyline.getColor(), polyline.getWidth()));
        for (Marker marker : markers) {
            RectF r = bounds(marker);
            PointF p = toScreen(marker.getPosition());
            canvas.save();
            canvas.rotate(marker.getRotation(), p.x, p.y);
            // A marker with no icon draws as a red dot, not the real default pin.
            if (marker.getIcon() == null) canvas.drawOval(r, paint(Paint.Style.FILL, Color.RED, 0));
            else canvas.drawBitmap(marker.getIcon().getBitmap(view.getContext()), r.left, r.top, null);
            canvas.restore();
        }
        if (infoWindowMarker != null) {
            infoWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = infoWindowView.getMeasuredWidth(), h = infoWindowView.getMeasuredHeight();
            infoWindowView.layout(0, 0, w, h);
            RectF r = bounds(infoWindowMarker);
            infoWindowRect.set(r.centerX() - w / 2f, r.top - h, r.centerX() + w / 2f, r.top);
            canvas.drawRect(infoWindowRect, paint(Paint.Style.FILL, Color.WHITE, 0));
            canvas.save();
            canvas.translate(infoWindowRect.left, infoWindowRect.top);
            infoWindowView.draw(canvas);
            canvas.restore();
        }
    }
}
