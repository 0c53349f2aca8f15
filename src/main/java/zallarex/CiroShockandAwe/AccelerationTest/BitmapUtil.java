package zallarex.CiroShockandAwe.AccelerationTest;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the Signal lights.
 */
public class BitmapUtil {

    /**
     * Scales the bitmap to the given size in pixels; one already that size is returned as is.
     */
    public static Bitmap getSizedBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap.getWidth() == dstWidth && bitmap.getHeight() == dstHeight)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }
}
