/*
 * Turns each camera frame into an ARGB bitmap, checks it for a face, and feeds the result back to
 * the camera activity. Each frame is copied from its YUV_420_888 planes into the shared NV21
 * buffer and converted by the RenderScript intrinsic into activity.previewBitmap. The bitmap is
 * then rotated and mirrored, and overlayMode picks which region is analyzed. The buffer,
 * allocations and preview bitmap are created on the first frame and reused, so the crop size must
 * stay the same. Consecutive FIT results are counted; on the UI thread the result is reported, a
 * timeout is handled, and four fits in a row restart capture.
 */
package app.galvilix;

import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Type;
import android.util.Log;

import app.util.YuvToRgbConverter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FrameProcessor implements ImageReader.OnImageAvailableListener
{
    public final CameraActivity activity;
    public final YuvToRgbConverter buffer;


    public FrameProcessor(CameraActivity activity, YuvToRgbConverter buffer)
    {
        this.activity = activity;
        this.buffer = buffer;
    }


    @Override
    public void onImageAvailable(ImageReader imageReader)
    {
        // acquireLatestImage drops older queued frames, so only the newest is analyzed; null means
        // no frame is ready yet.
        Image image = imageReader.acquireLatestImage();

        if (image == null)
        {
            return;
        }

        Log.d(activity.logTag, "Preview image available: " + image.getTimestamp());
        // The image must be closed even when it is skipped, or the reader runs out of images to
        // hand out.
        if (!activity.frameEnabled)
        {
            image.close();
            return;
        }
        image.setCropRect(activity.cropRect); // Indicate size of image after crop
        // Sized from the first frame's crop and reused; it is rebuilt only when missing or
        // recycled.
        if (activity.previewBitmap == null || activity.previewBitmap.isRecycled())
        {
            activity.previewBitmap = Bitmap.createBitmap(image.getCropRect().width(), image.getCropRect().height(), Bitmap.Config.ARGB_8888);
        }
        Bitmap previewCapture = activity.previewBitmap;

        // Copy the YUV_420_888 planes into a single NV21 buffer
        if (buffer.yuvBuffer == null || buffer.yuvBuffer.length == 0)
        {
            buffer.pixelCount = image.getCropRect().width() * image.getCropRect().height();
            int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888);
            buffer.yuvBuffer = new byte[buffer.pixelCount * bitsPerPixel / 8];
        }
        byte[] outputBuffer = buffer.yuvBuffer;
        assert image.getFormat() == ImageFormat.YUV_420_888;
        Rect imageCrop = image.getCropRect();
        Image.Plane[] planes = image.getPlanes();
        for (int planeIndex = 0; planeIndex < planes.length; planeIndex++)
        {
            Image.Plane plane = planes[planeIndex];
            int outputStride;
            int outputOffset;
            if (planeIndex == 0)
            {
                outputStride = 1;
                outputOffset = 0;
            }
            else
            {
                // NV21 stores V and U interleaved after the luma block, V first. So U (plane 1)
                // fills the odd positions from pixelCount+1 and V (plane 2) fills the even
                // positions from pixelCount. With a 640x480 crop, each chroma plane writes 320*240
                // = 76800 samples two bytes apart.
                if (planeIndex == 1)
                {
                    outputOffset = buffer.pixelCount + 1;
                }
                else if (planeIndex == 2)
                {
                    outputOffset = buffer.pixelCount;
                }
                else
                {
                    break;
                }
                outputStride = 2;
            }
            ByteBuffer planeBuffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            Rect planeCrop;
            if (planeIndex == 0)
            {
                planeCrop = imageCrop;
            }
            else
            {
                // Chroma planes are subsampled by two
                planeCrop = new Rect(imageCrop.left / 2, imageCrop.top / 2, imageCrop.right / 2, imageCrop.bottom / 2);
            }
            int planeWidth = planeCrop.width();
            int planeHeight = planeCrop.height();
            byte[] rowBuffer = new byte[plane.getRowStride()];
            int rowLength;
            // Fast path: a tightly packed luma plane is copied a whole row at a time straight into
            // the output.
            if (pixelStride == 1 && outputStride == 1)
            {
                rowLength = planeWidth;
            }
            else
            {
                // Covers the row from its first sample to its last and no further, so reading the
                // final row never goes past the buffer end. For example, width 320 with
                // pixelStride 2 gives 319*2+1 = 639 bytes.
                rowLength = (planeWidth - 1) * pixelStride + 1;
            }
            // Each row is read from the crop's top-left corner within the plane, found from
            // rowStride and pixelStride.
            for (int row = 0; row < planeHeight; row++)
            {
                ((Buffer) planeBuffer).position((planeCrop.top + row) * rowStride + planeCrop.left * pixelStride);
                if (pixelStride == 1 && outputStride == 1)
                {
                    planeBuffer.get(outputBuffer, outputOffset, rowLength);
                    outputOffset += rowLength;
                }
                else
                {
                    planeBuffer.get(rowBuffer, 0, rowLength);
                    for (int column = 0; column < planeWidth; column++)
                    {
                        // Takes every pixelStride-th byte of the row copy and writes it to every
                        // outputStride-th output byte.
                        outputBuffer[outputOffset] = rowBuffer[column * pixelStride];
                        outputOffset += outputStride;
                    }
                }
            }
        }
        // Both allocations are made once; the output allocation is sized from the first
        // previewBitmap, which is why the bitmap's size must not change.
        if (buffer.inputAllocation == null)
        {
            Type elementType = new Type.Builder(buffer.renderScript, Element.YUV(buffer.renderScript)).setYuvFormat(ImageFormat.NV21).create();
            buffer.inputAllocation = Allocation.createSized(buffer.renderScript, elementType.getElement(), buffer.yuvBuffer.length);
        }
        if (buffer.outputAllocation == null)
        {
            buffer.outputAllocation = Allocation.createFromBitmap(buffer.renderScript, previewCapture);
        }
        buffer.inputAllocation.copyFrom(buffer.yuvBuffer);
        buffer.yuvToRgbIntrinsic.setInput(buffer.inputAllocation);
        buffer.yuvToRgbIntrinsic.forEach(buffer.outputAllocation);
        buffer.outputAllocation.copyTo(previewCapture);
        // The image is closed as soon as its bytes are in the bitmap, returning it to the reader
        // before the slower analysis.
        image.close();
        // Rotation by sensorOrientation is applied first, then an x scale of -1 mirrors
        // front-camera frames.
        Matrix matrix = new Matrix();
        matrix.postRotate(activity.sensorOrientation);
        matrix.postScale(activity.mirrorScale, 1.0F);
        Bitmap rotated = Bitmap.createBitmap(activity.previewBitmap, 0, 0, activity.previewBitmap.getWidth(), activity.previewBitmap.getHeight(), matrix, true);
        Bitmap target;

        // Modes 0 and 1 cut leftRect or rightRect out of the unrotated bitmap and apply the same
        // matrix; any other mode analyzes the whole rotated frame.
        switch (activity.overlayMode)
        {
            case 0:
                target = Bitmap.createBitmap(activity.previewBitmap, activity.leftRect.left, activity.leftRect.top, activity.leftRect.width(), activity.leftRect.height(), matrix, true);
                break;
            case 1:
                target = Bitmap.createBitmap(activity.previewBitmap, activity.rightRect.left, activity.rightRect.top, activity.rightRect.width(), activity.rightRect.height(), matrix, true);
                break;
            default:
                target = rotated;
                break;
        }

        final Utils.FaceStatus result = Face3DWrapper.e(target);

        // fitCount counts consecutive FIT results; any other status resets it to zero.
        if (result == Utils.FaceStatus.FIT)
        {
            activity.fitCount++;
        }
        else
        {
            activity.fitCount = 0;
        }
        // Analysis stays off until the UI-thread callback decides whether to turn it back on.
        CameraActivity.setAnalyzing(activity, false);
        activity.getHostActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // On TIME_EXCEED analysis is not turned back on and retryListener is not called.
                if (result == Utils.FaceStatus.TIME_EXCEED)
                {
                    CameraActivity.handleTimeout(activity);
                    return;
                }

                if (activity.retryListener != null)
                {
                    activity.retryListener.onFaceTracked(result);
                }

                // After four FIT frames in a row, the count is reset and capture restarts on a new
                // thread; otherwise analysis resumes.
                if (activity.fitCount >= 4)
                {
                    Face3DWrapper.d();
                    activity.fitCount = 0;
                    new Thread(new CaptureRestarter(activity)).start();
                }
                else
                {
                    CameraActivity.setAnalyzing(activity, true);
                }
            }
        });
        // The bitmaps can be recycled right after posting, because the UI callback uses only the
        // status.
        target.recycle();
        rotated.recycle();
    }
}
