/*
 * Puts a camera preview into a child container and, from the main thread, polls that preview for a
 * QR code every half second between onResume and onPause. Each poll grabs a half-size frame and
 * hands it to decode; success stores the text in shared config, stops the polling and notifies the
 * listener, and failure schedules the next poll.
 */
package app.scan;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import app.util.AppConfig;
import app.util.AppUtils;
import res.R;

// QR step of the chip ID card: reads the card's QR code from its own camera preview
public class CameraStatusFragment extends BaseFragment {

    /**
     * Set in onViewCreated, either to the child already in the container or to a new one, so it is
     * non-null by the time onResume starts polling.
     */
    public BaseFragment cameraFragment;
    public CameraListener cameraListener;
    /**
     * Bound to the main looper, so scanTask and decode run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface CameraListener {
        void onCameraRetry();
    }

    public static CameraStatusFragment newInstance() {
        Bundle args = new Bundle();
        CameraStatusFragment fragment = new CameraStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_status, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A child fragment survives recreation of this fragment, so an existing one is reused
        // instead of adding a second camera.
        Fragment camera = getChildFragmentManager().findFragmentById(R.id.qr_camera_container);
        if (camera != null) {
            cameraFragment = (BaseFragment) camera;
            return;
        }
        // Lollipop and later get the camera2-based AutoScanFragment; older devices get
        // Camera1Fragment.
        if (AppUtils.isLollipopOrLater())
            cameraFragment = new AutoScanFragment();
        else
            cameraFragment = new Camera1Fragment();
        getChildFragmentManager().beginTransaction().add(R.id.qr_camera_container, cameraFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts half a second after the fragment becomes visible.
        handler.postDelayed(scanTask, 500);
    }

    @Override
    public void onPause() {
        // Removed before pausing so no frame is grabbed while the camera is not showing.
        handler.removeCallbacks(scanTask);
        super.onPause();
    }

    // Grabs a preview frame every half second until a QR code is read
    public final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // The child's view can be null before it is created or after it is destroyed; that
            // case just waits for the next poll.
            View cameraView = cameraFragment.getView();
            TextureView preview = cameraView == null ? null : cameraView.findViewById(R.id.camera_preview);
            if (preview != null && preview.isAvailable()) {
                // Halving each side gives a quarter of the pixels to decode: a 1080x1920 preview
                // becomes a 540x960 frame.
                Bitmap frame = preview.getBitmap(preview.getWidth() / 2, preview.getHeight() / 2);
                if (frame != null && decode(frame))
                    return;
            }
            // Reached when there is no preview yet, no frame, or no readable code.
            handler.postDelayed(this, 500);
        }
    };

    // Reads the QR code in a frame; on success keeps its text and goes on to the card capture
    public boolean decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One ARGB int per pixel, row by row, with stride equal to the width.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // Converts the colours to luminance, then HybridBinarizer turns them into black and white
        // for the reader.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text;
        try {
            text = new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            // no readable QR code in this frame
            return false;
        }

        // Stored before the listener is called, so the listener can read the new value.
        AppConfig.qrCodeResult = text;
        // Clears any poll still queued; run also skips reposting when this returns true.
        handler.removeCallbacks(scanTask);
        if (cameraListener != null)
            cameraListener.onCameraRetry();
        return true;
    }
}
