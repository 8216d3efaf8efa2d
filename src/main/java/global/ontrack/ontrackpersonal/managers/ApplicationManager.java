package global.ontrack.ontrackpersonal.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import global.ontrack.ontrackpersonal.BuildConfig;
import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.OTMaintenanceActivity;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.entities.Vehicle;

import java.io.IOException;

/**
 * The application: holds its context and the helpers shared by every screen.
 */
public class ApplicationManager extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate and null before it; every static helper below reads it. It holds the
     * Application, not an activity.
     */
    private static Context context;
    /**
     * True from the moment the maintenance screen is asked for until it finishes.
     */
    private static volatile boolean maintenance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so the static helpers work from the first activity on.
        context = this;
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * The preferences are created once an activity has created the manager: creating it here
     * would defeat BaseActivity's check for a process that lost its state.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (OnTrackManager.getPureInstance() != null) {
            OnTrackManager.getPureInstance().createSharedPreferences(this);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroy for a configuration change is not finishing, so the flag stays set and a
        // recreated maintenance screen is not opened a second time.
        if (activity instanceof OTMaintenanceActivity && activity.isFinishing()) {
            maintenance = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public static Context getContext() {
        return context;
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An arrow in the vehicle's colour (blue when the colour is unknown), larger for buses and
     * trucks. The flat one points up to be rotated by bearing; the perspective one is squashed for
     * the tilted camera.
     */
    public static BitmapDescriptor getVehicleIcon(int type, String color, boolean perspective) {
        float density = context.getResources().getDisplayMetrics().density;
        // With density 2.0: bus, truck or small bus 80 px, motorbike 56 px, any other type 68 px.
        int size = (int) (density * (type == Vehicle.BUS || type == Vehicle.TRUCK || type == Vehicle.SMALL_BUS ? 40 : type == Vehicle.MOTORBIKE ? 28 : 34));
        // The stroke is centred on the path, so insetting the points by the full stroke width
        // keeps the outline inside the bitmap.
        float border = 2 * density;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Path arrow = new Path();
        // The perspective tip starts 40% down the bitmap, e.g. y 27.2 for size 68, against y 4 for
        // the flat arrow at density 2.
        arrow.moveTo(size / 2f, perspective ? size * 0.4f : border);
        arrow.lineTo(size - border, size - border);
        arrow.lineTo(size / 2f, size * 0.75f);
        arrow.lineTo(border, size - border);
        arrow.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            // A null or unrecognised colour string throws and falls back to the app's blue.
            paint.setColor(Color.parseColor(color));
        } catch (Exception e) {
            paint.setColor(ContextCompat.getColor(context, R.color.blue_ontrack));
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(arrow, paint);
        // The outline is drawn after the fill so it sits on top of it.
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        canvas.drawPath(arrow, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static String getAPIKey() {
        return BuildConfig.KEY;
    }

    public static String getGeocodeAPIKey() {
        return BuildConfig.GEOCODE_BROWSER_API_KEY;
    }

    public static String getStaticAPIKey() {
        return BuildConfig.STATIC_BROWSER_API_KEY;
    }

    /**
     * Called from a request's thread when the back end answers that it is under maintenance.
     * Opens the maintenance screen alone in a new task, once while it is up.
     */
    public static synchronized void onMaintenance(Context context) {
        // The lock and the flag make requests that fail together open the screen once. The flag is
        // cleared on the main thread without the lock, which is why it is volatile.
        if (!maintenance) {
            maintenance = true;
            Intent intent = new Intent(context, OTMaintenanceActivity.class);
            // NEW_TASK is required when the context is not an activity. CLEAR_TASK leaves the
            // maintenance screen as the only one in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Decodes a picked image, turned upright by the EXIF data of its file when there is one, with
     * its longer side at most 1000 px.
     */
    public static Bitmap getBitmapFromUri(Uri uri, String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // Any failure to read the EXIF data, for example when the path is a URI string rather
            // than a file, keeps the normal orientation.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
        }
        // For example, 4000x3000 gives 0.25, so 1000x750. Images already within 1000 px keep scale
        // 1 and are never enlarged.
        float scale = Math.min(1f, 1000f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Only the three pure rotations are handled; any other orientation value is drawn
        // unrotated.
        matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The brand by the card's first digits, or null when none matches.
     */
    public static String getCreditCardTypeByNumber(String number) {
        // Only prefixes are tested, with no length or checksum check, so a partial number gets a
        // brand as soon as its first digits match ("4" gives VISA). A null number throws.
        if (number.startsWith("590712")) {
            return CreditCard.CODENSA;
        } else if (number.startsWith("4")) {
            return CreditCard.VISA;
        } else if (number.matches("(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720).*")) {
            return CreditCard.MASTER_CARD;
        } else if (number.matches("3[47].*")) {
            return CreditCard.AMEX;
        } else if (number.matches("3(0[0-5]|[689]).*")) {
            return CreditCard.DINERS;
        }
        return null;
    }

    public static int getCreditCardImageResourceByNumber(String number) {
        return getCreditCardImageResource(getCreditCardTypeByNumber(number));
    }

    /**
     * The constant is the receiver of equals, so a null or unknown type reaches the generic card
     * image.
     */
    public static int getCreditCardImageResource(String type) {
        if (CreditCard.VISA.equals(type)) {
            return R.drawable.visa_credit_card;
        } else if (CreditCard.MASTER_CARD.equals(type)) {
            return R.drawable.mastercard_credit_card;
        } else if (CreditCard.DINERS.equals(type)) {
            return R.drawable.diners_credit_card;
        } else if (CreditCard.AMEX.equals(type)) {
            return R.drawable.amex_credit_card;
        } else if (CreditCard.CODENSA.equals(type)) {
            return R.drawable.codensa_credit_card;
        }
        return R.drawable.credit;
    }
}
