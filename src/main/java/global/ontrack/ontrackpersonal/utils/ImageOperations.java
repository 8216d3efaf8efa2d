/*
 * Converts images between the forms the app needs. A picked image's URI becomes a file path, a
 * bitmap becomes single-line Base64 JPEG text, a web address becomes a decoded bitmap, and a
 * drawable resource becomes a map marker descriptor. Every method is static and stands alone, with
 * no shared state.
 */
package global.ontrack.ontrackpersonal.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Image helpers for uploads and map markers.
 */
public class ImageOperations {

    /**
     * JPEG, Base64 on a single line.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        // NO_WRAP matters because the default flags break the output every 76 characters. Without
        // it those line breaks would end up inside the text sent. Quality 90 keeps the JPEG close
        // to the original while still compressing it.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The file path of a picked image, or the URI itself when the provider gives none.
     */
    public static String getPath(Uri uri, Activity activity) {
        String path = null;
        // Asks the content provider for the MediaStore DATA column. A provider without it can give
        // a null cursor or an empty one, and both leave path null.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Only a non-null cursor is closed, and it is closed whether or not it had a row.
            cursor.close();
        }
        // The result is never null. When the provider has no path it is the URI's string form,
        // which is not a filesystem path.
        return path != null ? path : uri.toString();
    }

    /**
     * False only for a web address.
     */
    public static boolean imageIsLocalResource(String path) {
        return path == null || !path.startsWith("http");
    }

    public static Bitmap bitmapFromUrl(String url) throws IOException {
        // Blocks on the network and throws IOException for a bad or unreachable URL. decodeStream
        // gives null when the bytes are not an image.
        return BitmapFactory.decodeStream(new URL(url).openStream());
    }

    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // The bounds must be set before draw or nothing is painted. The bitmap takes the
        // drawable's intrinsic size in pixels.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
