/*
 * saveBitmap writes a JPEG at quality 100 to the path loadPreview gives for a name and returns
 * that path. A name with a slash needs its folder to exist already.
 */
package files;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Images of a run, kept as <files dir>/<name>.jpg (the 3-D scan's files in a subfolder)
public final class FileUtils {

    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(loadPreview(context, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged and the path is still returned, so the file may be
            // missing.
            Log.e("IDG_FileUtils", "Cannot save " + file, e);
        }
        return file.getAbsolutePath();
    }

    public static String loadPreview(Context context, String name) {
        return new File(context.getFilesDir(), name + ".jpg").getAbsolutePath();
    }

    public static String loadPreviewFromDir(Context context, String name, String dir) {
        return new File(new File(context.getFilesDir(), dir), name + ".jpg").getAbsolutePath();
    }
}
