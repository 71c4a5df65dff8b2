package com.telviren.idg.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import api.VnptApi;

import capture.ActionListener;
import capture.CaptureCallback;

import files.FileUtils;

import app.host.BaseActivity;
import app.host.PortraitActivityRunnableA;
import app.host.PortraitActivityRunnableB;
import app.host.PortraitCaptureRunnable;
import app.host.PortraitFlowRunnable;
import app.host.PortraitLivenessRunnable;
import app.host.PortraitPresenterA;
import app.host.PortraitPresenterB;
import app.host.PortraitPresenterC;
import app.host.PortraitUiRunnable;

import res.R;

import kyc.result.ApiResponse;
import kyc.result.LivenessResult;
import kyc.result.MaskInfo;
import kyc.result.StatusResponse;

import app.scan.AutoScanFragment;
import app.scan.BaseFragment;
import app.scan.Camera1Fragment;
import app.scan.PortraitFragment;
import app.scan.PortraitGuideFragment;

import types.CameraSide;
import types.CameraType;
import types.Language;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DialogHelper;

import java.io.InterruptedIOException;

// Portrait only: capture the portrait, upload it, then the mask, liveness, compare and verify checks
public class VnptPortraitActivity extends BaseActivity
        implements PortraitFragment.PreviewListener,
        ActionListener,
        CaptureCallback {

    private static final int REQUEST_PERMISSIONS = 20190;

    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public Bitmap portraitBitmap;
    public String[] requiredPermissions = {Manifest.permission.CAMERA};
    public String portraitHash = "";
    public String compareResult = "";
    public String livenessResult = "";
    public String maskedFaceResult = "";
    public String verifyResult = "";
    public boolean networkError = false;
    public PortraitResult resultData = new PortraitResult();
    public boolean retryEnabled = false;

    // Outcome of the checks of one capture: the reasons of the checks that failed
    public static class PortraitResult {
        public String message = "";

        public boolean isSuccess() {
            return message.isEmpty();
        }

        public void addFailure(String reason) {
            message = message.isEmpty() ? reason : message + "\n" + reason;
        }
    }

    public static void savePortraitHash(VnptPortraitActivity activity, Bitmap bitmap) {
        try {
            if (!activity.networkError) {
                activity.portraitHash = VnptApi.uploadPortrait(activity.getApplicationContext(), bitmap);
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkMaskedFace(VnptPortraitActivity activity) {
        boolean maskPassed = false;
        try {
            if (!activity.networkError) {
                activity.maskedFaceResult = VnptApi.checkFaceMask();
            }
            ApiResponse<MaskInfo> botResponse = new Gson().fromJson(activity.maskedFaceResult,
                    new PortraitPresenterB(activity).getType());
            if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject() != null && !AppUtils.isBlank(botResponse.getObject().getMasked())
                    && botResponse.getObject().getMasked().equals("no")) {
                maskPassed = true;
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!maskPassed) {
            activity.resultData.addFailure(activity.getString(R.string.portrait_result_masked));
        }
    }

    public static void checkLiveness(VnptPortraitActivity activity) {
        boolean livenessPassed = false;
        try {
            if (!activity.networkError) {
                activity.livenessResult = VnptApi.checkLiveness();
            }
            ApiResponse<LivenessResult> botResponse = new Gson().fromJson(activity.livenessResult,
                    new PortraitPresenterC(activity).getType());
            if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject() != null && "success".equals(botResponse.getObject().getLiveness())
                    && "yes".equals(botResponse.getObject().getEyeOpen()) && !botResponse.getObject().isFaceSwapping()) {
                livenessPassed = true;
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!livenessPassed) {
            activity.resultData.addFailure(activity.getString(R.string.portrait_result_liveness));
        }
    }

    // Compares the portrait with the card image HASH_IMAGE_COMPARE
    public static void checkCompareResult(VnptPortraitActivity activity) {
        try {
            if (!activity.networkError) {
                activity.compareResult = VnptApi.compareFaces();
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isMatch(activity, activity.compareResult)) {
            activity.resultData.addFailure(activity.getString(R.string.portrait_result_not_matched));
        }
    }

    // Verifies the portrait against the customer VERIFY_ID / ID_TYPE
    public static void verifyFace(VnptPortraitActivity activity) {
        try {
            if (!activity.networkError) {
                activity.verifyResult = VnptApi.verifyFace();
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isMatch(activity, activity.verifyResult)) {
            activity.resultData.addFailure(activity.getString(R.string.portrait_result_not_verified));
        }
    }

    public static boolean isMatch(VnptPortraitActivity activity, String json) {
        try {
            ApiResponse<StatusResponse> botResponse = new Gson().fromJson(json, new PortraitPresenterA(activity).getType());
            return botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject() != null && botResponse.getObject().getMsg() != null
                    && botResponse.getObject().getMsg().toUpperCase().equals("MATCH");
        } catch (Exception e) {
            Log.e("IDG_VNPTPortrait", "Cannot read the answer -> " + e);
            return false;
        }
    }

    public static void returnResultSafely(VnptPortraitActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        Log.d("IDG_VNPTPortrait", "returnResult");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("COMPARE_RESULT", activity.compareResult);
        returnIntent.putExtra("LIVENESS_RESULT", activity.livenessResult);
        returnIntent.putExtra("MASKED_FACE_RESULT", activity.maskedFaceResult);
        returnIntent.putExtra("VERIFY_RESULT", activity.verifyResult);
        if (!AppUtils.isNetworkConnected(activity)) {
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (activity.networkError) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
        }
        if (!AppUtils.isBlank(activity.portraitHash)) {
            returnIntent.putExtra("HASH_PORTRAIT", activity.portraitHash);
        }
        if (!AppUtils.isBitmapInvalid(activity.portraitBitmap)) {
            returnIntent.putExtra("PORTRAIT_IMAGE", FileUtils.loadPreview(activity.getApplicationContext(), "portrait_preview"));
        }
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        uploadState = PortraitFragment.newInstance();
        uploadState.listener = this;
        uploadState.actionListener = this;

        int guide = R.drawable.guide_portrait_vi;
        if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
            guide = R.drawable.guide_portrait_en;
        }
        portraitGuideFragment = PortraitGuideFragment.newInstance(guide);
        portraitGuideFragment.listener = this;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (AppUtils.isLollipopOrLater()) {
            imageState = new AutoScanFragment();
            imageState.setFrontSide(AppConfig.cameraSide);
            ft.add(R.id.camera_container, imageState, "CameraFragment");
        } else {
            captureState = new Camera1Fragment();
            if (AppConfig.cameraSide.intValue() == CameraSide.FRONT.getValue()) {
                captureState.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            ft.add(R.id.camera_container, captureState, "CameraFragment");
        }
        ft.add(R.id.ui_container, AppConfig.vibrate ? portraitGuideFragment : uploadState, "UIFragment");
        ft.commit();

        VnptApi.resetImages();
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public final void showFragment(BaseFragment next) {
        getSupportFragmentManager().beginTransaction().replace(R.id.ui_container, next, "UIFragment").commit();
    }

    @Override
    public void onCapture(Bitmap portrait, Bitmap preview, Bitmap idCard) {
        if (AppUtils.isBitmapInvalid(portrait)) {
            return;
        }
        portraitBitmap = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        resultData = new PortraitResult();
        showLoadingDialog();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                savePortraitHash(VnptPortraitActivity.this, portraitBitmap);
            }
        });
        backgroundHandler.post(new PortraitCaptureRunnable(this));
        backgroundHandler.post(new PortraitLivenessRunnable(this));
        backgroundHandler.post(new PortraitFlowRunnable(this));
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.hasCropped) {
                    verifyFace(VnptPortraitActivity.this);
                }
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptPortraitActivity activity = VnptPortraitActivity.this;
                if (activity.networkError || AppUtils.isBlank(activity.portraitHash)) {
                    // Nothing could be checked: straight back with NETWORK_PROBLEM
                    runOnUiThread(new PortraitActivityRunnableB(activity));
                } else if (AppConfig.showResultScreen) {
                    hideLoadingDialog();
                    activity.retryEnabled = !activity.resultData.isSuccess();
                    new PortraitUiRunnable(activity, activity.resultData.isSuccess()
                            ? getString(R.string.portrait_result_success) : activity.resultData.message).run();
                } else {
                    runOnUiThread(new PortraitActivityRunnableA(activity));
                }
            }
        });
    }

    @Override
    public void onRetry() {
        showFragment(portraitGuideFragment);
    }

    @Override
    public void onSkip() {
        showFragment(uploadState);
    }

    @Override
    public void onAction() {
        if (AppConfig.cameraApi == CameraType.CAMERA1.getValue()) {
            captureState.switchCamera();
        } else if (AppConfig.cameraApi == CameraType.CAMERA2.getValue()) {
            imageState.restartCamera();
        }
    }

    public final void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
            showPermissionRationale(requiredPermissions);
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_PERMISSIONS);
        }
    }

    public final void showPermissionRationale(final String[] permissions) {
        DialogHelper.showYesNoDialog(this, getResources().getString(R.string.noti_label),
                getResources().getString(R.string.txt_message_permission_mic_all_call),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onCancel() {
                        VnptPortraitActivity.this.finish();
                    }

                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions(VnptPortraitActivity.this, permissions, REQUEST_PERMISSIONS);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Only the first denied permission decides which dialog is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    showPermissionRationale(permissions);
                } else {
                    DialogHelper.showYesNoDialog(this, getResources().getString(R.string.noti_label),
                            getResources().getString(R.string.txt_message_permission_mic_main),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onCancel() {
                                    VnptPortraitActivity.this.finish();
                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", VnptPortraitActivity.this.getPackageName(), null));
                                    VnptPortraitActivity.this.startActivity(intent);
                                    VnptPortraitActivity.this.finish();
                                }
                            });
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog;
        if (AppUtils.isLollipopOrLater())
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.exit_warning)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VnptPortraitActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            backgroundThread.quitSafely();
        } else {
            backgroundThread.quit();
        }
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
