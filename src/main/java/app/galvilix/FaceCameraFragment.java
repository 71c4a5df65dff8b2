package app.galvilix;

import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.host.BaseActivity;
import app.scan.BaseFragment;
import files.FileUtils;
import listener.FlowListener;
import listener.ResultListener;
import res.R;

import java.io.File;

// Face scan camera without its camera API, shared by CameraActivity (Camera2) and GalviLixFragment (Camera1, so no
// Camera2 class here): each frame goes to Face3DWrapper through an oval, the far stage's first, then the near one's
public abstract class FaceCameraFragment extends BaseFragment implements TextureView.SurfaceTextureListener
{
    public TextureView previewView;
    public int sensorOrientation;
    public float mirrorScale = 1.0F;
    public Rect cropRect, leftRect, rightRect;
    public boolean frameEnabled;
    public Bitmap previewBitmap;
    public int fitCount, overlayMode;
    public String farImage;


    public abstract void openCamera();

    public abstract void closeCamera();

    // The host's listeners, under the names its fragment gives them
    public abstract FlowListener flowListener();

    public abstract ResultListener resultListener();

    // The face library gave up on the stage: no images, the host counts the scan as failed and shows the help video
    public void timeOut()
    {
        if (resultListener() != null)
        {
            resultListener().onResult("", "", "");
        }
    }

    // Oval area of a frame for a stage: the far oval is smaller than the near one
    public static Rect faceRect(int width, int height, int mode)
    {
        int side = mode == 0 ? Math.min(width, height) / 2 : Math.min(width, height) * 4 / 5;
        return new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_camera1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.camera_preview);
        previewView.setSurfaceTextureListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (overlayMode < 2)
        {
            frameEnabled = true;
            // Tell the host which oval to show once the face scan screen beside this one is up
            previewView.post(modeNotifier);
        }
        if (previewView.isAvailable())
        {
            openCamera();
        }
    }

    @Override
    public void onPause()
    {
        closeCamera();
        super.onPause();
    }

    // Frame area (cropRect) and the far (leftRect) and near (rightRect) ovals in it
    public final void setFrameSize(int width, int height)
    {
        cropRect = new Rect(0, 0, width, height);
        leftRect = faceRect(width, height, 0);
        rightRect = faceRect(width, height, 1);
    }

    // An area of the last frame, upright and unmirrored
    public final Bitmap crop(Rect rect)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(sensorOrientation);
        matrix.postScale(mirrorScale, 1.0F);
        return Bitmap.createBitmap(previewBitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
    }

    // One camera frame as a bitmap, checked with the steps FrameProcessor runs after its YUV conversion.
    // Also the way in for frames that do not come from CameraActivity's ImageReader; the caller keeps the bitmap.
    public void processFrame(Bitmap frame)
    {
        if (!frameEnabled)
        {
            return;
        }
        previewBitmap = frame;
        setFrameSize(frame.getWidth(), frame.getHeight());
        Bitmap target = crop(overlayMode == 0 ? leftRect : rightRect);

        final Utils.FaceStatus result = Face3DWrapper.e(target);

        if (result == Utils.FaceStatus.FIT)
        {
            fitCount++;
        }
        else
        {
            fitCount = 0;
        }
        frameEnabled = false;
        getHostActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (result == Utils.FaceStatus.TIME_EXCEED)
                {
                    timeOut();
                    return;
                }

                if (flowListener() != null)
                {
                    flowListener().onFaceTracked(result);
                }

                if (fitCount >= 4)
                {
                    Face3DWrapper.d();
                    fitCount = 0;
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            restartCapture();
                        }
                    }).start();
                }
                else
                {
                    frameEnabled = true;
                }
            }
        });
        target.recycle();
    }

    // A stage is done (4 FIT frames): keep its face, then go on with the near stage or finish the scan
    public void restartCapture()
    {
        BaseActivity host = getHostActivity();
        Bitmap face = crop(overlayMode == 0 ? leftRect : rightRect);
        final String image = FileUtils.saveBitmap(host, face, overlayMode == 0 ? "far_portrait_preview" : "near_portrait_preview");
        face.recycle();

        if (overlayMode == 0)
        {
            farImage = image;
            overlayMode = 1;
            host.runOnUiThread(modeNotifier);
            frameEnabled = true;
            return;
        }

        // The library's 3D object file (VnptIdentityActivity hands it on as PORTRAIT__SCAN3D): the stand-in library
        // builds no model, so it holds the whole last frame
        new File(host.getFilesDir(), "3dobj").mkdirs();
        final String ppProcessData = FileUtils.saveBitmap(host, crop(cropRect), "3dobj/3DFace_portrait");
        overlayMode = 2;
        host.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                closeCamera();
                modeNotifier.run();
                if (resultListener() != null)
                {
                    resultListener().onResult(ppProcessData, farImage, image);
                }
            }
        });
    }

    // Tells the host which oval the current stage shows (2: the scan is done)
    public final Runnable modeNotifier = new Runnable()
    {
        @Override
        public void run()
        {
            if (flowListener() != null)
            {
                flowListener().onModeChange(overlayMode);
            }
        }
    };

    // Opens the camera when the view is ready to use
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        if (isResumed())
        {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        return true;
    }
}
