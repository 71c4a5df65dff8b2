/*
 * Stand-in for the vendor's native face library (ai.icenter.face3d.native_lib, not to be had):
 * plain Java written from its callers, with the names they call. It cannot find a card in an image:
 * a crop that is not blank counts as a card.
 */
package ai.icenter.face3d.native_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class CardWrapper {
    private static final String TAG = "IDG_CardWrapper";
    private static final int GRID = 16;
    private static final double MIN_VARIANCE = 25;

    // Screens that loaded the card detector and have not released it yet
    private static int users;

    // Loads the card detector (card screen created)
    public static synchronized void a(Context context) {
        users++;
        Log.d(TAG, "Card detector loaded for " + context.getPackageName() + ", users " + users);
    }

    // Releases it (card screen destroyed)
    public static synchronized void b() {
        if (users > 0) {
            users--;
        }
    }

    // True when the crop holds a card
    public static synchronized boolean c(Bitmap crop) {
        if (users == 0) {
            Log.w(TAG, "Card detector is not loaded");
            return false;
        }
        return !isBlank(crop);
    }

    // One flat colour: the brightness of a GRID x GRID sample of pixels hardly varies
    static boolean isBlank(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < 2 || height < 2) {
            return true;
        }
        double sum = 0;
        double squares = 0;
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                int pixel = bitmap.getPixel(i * (width - 1) / (GRID - 1), j * (height - 1) / (GRID - 1));
                double luma = 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
                sum += luma;
                squares += luma * luma;
            }
        }
        double mean = sum / (GRID * GRID);
        return squares / (GRID * GRID) - mean * mean < MIN_VARIANCE;
    }
}
