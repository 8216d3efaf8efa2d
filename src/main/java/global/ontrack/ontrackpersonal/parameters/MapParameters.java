/*
 * Collects fixed numeric settings for map drawing, camera movement and zoom levels, along with
 * WGS84 ellipsoid figures. Each value is a static final compile-time constant, which Java copies
 * into every class that reads it, so a change only takes effect once those classes are recompiled.
 */
package global.ontrack.ontrackpersonal.parameters;

public class MapParameters {

    public static final int CIRCLE_SIDES = 90;
    /**
     * These are the WGS84 semi-axes in metres. The flattening equals (a - b) / a ≈ 21384.69 /
     * 6378137 ≈ 0.0033528, and the mean radius equals (2a + b) / 3 ≈ 6371008.77.
     */
    private static final double WGS84_EARTH_MAJOR = 6378137;
    private static final double WGS84_EARTH_MINOR = 6356752.314245179;
    private static final double WGS84_EARTH_FLATTENING = 0.0033528106647474805;
    public static final double WGS84_MEAN_RADIUS = 6371008.771415059;
    public static final int CAMERA_ANIMATION_DURATION = 1000;
    public static final int CAMERA_STREET_VIEW_ANIMATION_DURATION = 500;
    public static final int EDIT_AREA_POINTS_ZOOM = 10;
    public static final int MIN_REQUIRED_EDIT_AREA_POINTS_ZOOM = 10;
    public static final double BOUNDS_OFFSET = 0.007;
    public static final int POINTS_QUANTITY = 150;
    /**
     * MEDIUM_ZOOM and ORGANIZATION_ZOOM share the value 15 but are separate constants, so changing
     * one leaves the other as it is.
     */
    public static final int MEDIUM_ZOOM = 15;
    public static final int ORGANIZATION_ZOOM = 15;
    public static final int HIGH_ZOOM = 18;
    public static final int LINE_WIDTH = 6;
    public static final float TILT = 60;
    public static final float NO_TILT = 0;
    public static final float POLYGON_STROKE_WIDTH = 3;

}
