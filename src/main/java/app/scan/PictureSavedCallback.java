/*
 * Handles the camera's picture-taken callback for Camera1Fragment and hands copies of the
 * fragment's preview-based bitmaps to the host screen that matches the static cameraState. The
 * JPEG bytes from the camera are not used. Afterwards the preview restarts, except in the states
 * that return early.
 */
package app.scan;

import android.graphics.Bitmap;
import android.hardware.Camera;
import types.FlowMode;
import types.OrientationType;
import app.util.AppConfig;
import app.util.AppUtils;

import java.util.Objects;

public class PictureSavedCallback implements Camera.PictureCallback {
    public final Camera1Fragment fragment;

    public PictureSavedCallback(Camera1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPictureTaken(byte[] bArr, Camera camera) {
        Camera1Fragment camera1Fragment = this.fragment;
        // The copies are made before the originals are recycled, so the receivers keep their own
        // bitmaps while the fragment's fields can be reused by the next takePhoto.
        Bitmap copy = camera1Fragment.capturedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap copy2 = this.fragment.croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (!AppUtils.isBitmapInvalid(this.fragment.capturedBitmap)) {
            this.fragment.capturedBitmap.recycle();
        }
        if (!AppUtils.isBitmapInvalid(this.fragment.croppedBitmap)) {
            this.fragment.croppedBitmap.recycle();
        }
        if (this.fragment.getHostActivity() != null) {
            // FRONT sends both bitmaps to faceState and REAR sends them to verifyState. PORTRAIT
            // in the standard flow gives the cropped bitmap to uploadState and stores a further
            // copy of the full one as photoBitmap. Any other state or flow returns without
            // restarting the preview.
            if (BaseFragment.cameraState == OrientationType.FRONT.getValue()) {
                this.fragment.getHostActivity().faceState.onBitmapsCaptured(copy, copy2);
            } else if (BaseFragment.cameraState == OrientationType.REAR.getValue()) {
                this.fragment.getHostActivity().verifyState.setCapturedImages(copy, copy2);
            } else if (BaseFragment.cameraState == OrientationType.PORTRAIT.getValue()) {
                if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
                    this.fragment.getHostActivity().uploadState.setPreviewBitmap(copy2);
                    PortraitFragment portraitFragment = this.fragment.getHostActivity().uploadState;
                    Objects.requireNonNull(portraitFragment);
                    if (!AppUtils.isBitmapInvalid(copy)) {
                        portraitFragment.photoBitmap = copy.copy(Bitmap.Config.ARGB_8888, false);
                        copy.recycle();
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
            // takePicture halts the preview, so it is restarted here; the preview callback cleared
            // in takePhoto stays unset.
            this.fragment.camera.startPreview();
        }
    }
}
