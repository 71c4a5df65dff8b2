/*
 * Runs the portrait step: it sets up the camera and UI fragments, takes a captured portrait in
 * onCapture, then queues the upload and the checks as tasks on one background HandlerThread, where
 * they run one after another in the order posted. The checks share the activity's fields: each
 * stores its raw server answer in one of the *Result strings and adds its reason to resultData
 * when it fails, while request turns a timeout into networkError. The last queued task picks
 * between going straight back, showing the result screen, or finishing with another runnable, and
 * returnResultSafely packs the stored answers into the result Intent.
 */
package com.telviren.idg.sdk.activity;

import android.Manifest;
import android.app.Activity;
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
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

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
import java.util.concurrent.Callable;

// Portrait only: capture the portrait, upload it, then the mask, liveness, compare and verify checks
public class VnptPortraitActivity extends BaseActivity
        implements PortraitFragment.PreviewListener,
        ActionListener,
        CaptureCallback {

    private static final int REQUEST_PERMISSIONS = 20190;
    private static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};

    /**
     * Runs every request off the UI thread; posts run in FIFO order, so a later task sees the
     * fields set by earlier ones.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public Bitmap portraitBitmap;
    public String portraitHash = "";
    public String compareResult = "";
    public String livenessResult = "";
    public String maskedFaceResult = "";
    public String verifyResult = "";
    /**
     * Once set, request skips every later call and returns "" for it.
     */
    public boolean networkError = false;
    public PortraitResult resultData = new PortraitResult();
    public boolean retryEnabled = false;

    // Outcome of the checks of one capture: the reasons of the checks that failed
    public static class PortraitResult {
        /**
         * Empty means success; each failed check appends its reason on a new line. For example,
         * check(false, "A") then check(false, "B") gives "A\nB", and check(true, ...) leaves the
         * text unchanged.
         */
        public String message = "";

        public boolean isSuccess() {
            return message.isEmpty();
        }

        public void check(boolean passed, String reason) {
            if (!passed) {
                message = message.isEmpty() ? reason : message + "\n" + reason;
            }
        }
    }

    // One request, skipped once a request has timed out (networkError); "" when it fails
    private static String request(VnptPortraitActivity activity, Callable<String> call) {
        try {
            // InterruptedIOException, which includes socket timeouts, marks a network error; any
            // other exception is only logged, so the check fails without stopping the remaining
            // requests.
            return activity.networkError ? "" : call.call();
        } catch (InterruptedIOException e) {
            activity.networkError = true;
        } catch (Exception e) {
            Log.e("IDG_VNPTPortrait", "Request failed -> " + e);
        }
        return "";
    }

    // The answer's object when the server says IDG-00000000, else null
    private static <T> T answer(String json, TypeToken<ApiResponse<T>> type) {
        try {
            ApiResponse<T> response = new Gson().fromJson(json, type.getType());
            // A null response, another message, or a parse error below all give null, which every
            // caller treats as a failed check.
            return response != null && "IDG-00000000".equals(response.getMessage()) ? response.getObject() : null;
        } catch (JsonParseException e) {
            Log.e("IDG_VNPTPortrait", "Cannot read the answer -> " + e);
            return null;
        }
    }

    public static void checkMaskedFace(VnptPortraitActivity activity) {
        activity.maskedFaceResult = request(activity, VnptApi::checkFaceMask);
        MaskInfo mask = answer(activity.maskedFaceResult, new PortraitPresenterB(activity));
        // Passes only when the server answered and reports "no" mask.
        activity.resultData.check(mask != null && "no".equals(mask.getMasked()), activity.getString(R.string.portrait_result_masked));
    }

    public static void checkLiveness(VnptPortraitActivity activity) {
        activity.livenessResult = request(activity, VnptApi::checkLiveness);
        LivenessResult liveness = answer(activity.livenessResult, new PortraitPresenterC(activity));
        // Needs all three: liveness "success", eyes open "yes", and no face swapping.
        activity.resultData.check(liveness != null && "success".equals(liveness.getLiveness())
                && "yes".equals(liveness.getEyeOpen()) && !liveness.isFaceSwapping(), activity.getString(R.string.portrait_result_liveness));
    }

    // Compares the portrait with the card image HASH_IMAGE_COMPARE
    public static void checkCompareResult(VnptPortraitActivity activity) {
        activity.compareResult = request(activity, VnptApi::compareFaces);
        activity.resultData.check(isMatch(activity, activity.compareResult), activity.getString(R.string.portrait_result_not_matched));
    }

    // Verifies the portrait against the customer VERIFY_ID / ID_TYPE
    public static void verifyFace(VnptPortraitActivity activity) {
        activity.verifyResult = request(activity, VnptApi::verifyFace);
        activity.resultData.check(isMatch(activity, activity.verifyResult), activity.getString(R.string.portrait_result_not_verified));
    }

    private static boolean isMatch(VnptPortraitActivity activity, String json) {
        StatusResponse status = answer(json, new PortraitPresenterA(activity));
        // Case-insensitive, so "match" and "Match" also count.
        return status != null && "MATCH".equalsIgnoreCase(status.getMsg());
    }

    public static void returnResultSafely(VnptPortraitActivity activity) {
        // Leaves early if the activity is already finishing, so the result is not set and finish
        // is not called a second time.
        if (activity.isFinishing()) {
            return;
        }
        Log.d("IDG_VNPTPortrait", "returnResult");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("COMPARE_RESULT", activity.compareResult);
        returnIntent.putExtra("LIVENESS_RESULT", activity.livenessResult);
        returnIntent.putExtra("MASKED_FACE_RESULT", activity.maskedFaceResult);
        returnIntent.putExtra("VERIFY_RESULT", activity.verifyResult);
        // A missing connection takes priority: with no network the extra is "no_connected" even
        // when a timeout also happened.
        if (!AppUtils.isNetworkConnected(activity)) {
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (activity.networkError) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
        }
        if (!AppUtils.isBlank(activity.portraitHash)) {
            returnIntent.putExtra("HASH_PORTRAIT", activity.portraitHash);
        }
        if (!AppUtils.isBitmapInvalid(activity.portraitBitmap)) {
            // The image is read back from the "portrait_preview" file rather than taken from the
            // bitmap, and only when the captured bitmap is valid.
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
        // The permission is only requested here; the fragments below are added either way, and a
        // refusal is handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, CAMERA_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA_PERMISSION[0])) {
                showPermissionDialog(true);
            } else {
                ActivityCompat.requestPermissions(this, CAMERA_PERMISSION, REQUEST_PERMISSIONS);
            }
        }
        uploadState = PortraitFragment.newInstance();
        uploadState.listener = this;
        uploadState.actionListener = this;

        // The Vietnamese guide image is the default; only an English locale switches it.
        int guide = R.drawable.guide_portrait_vi;
        if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
            guide = R.drawable.guide_portrait_en;
        }
        portraitGuideFragment = PortraitGuideFragment.newInstance(guide);
        portraitGuideFragment.listener = this;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (AppUtils.isLollipopOrLater()) {
            imageState = new AutoScanFragment();
            imageState.setCameraSide(AppConfig.cameraSide);
            ft.add(R.id.camera_container, imageState, "CameraFragment");
        } else {
            captureState = new Camera1Fragment();
            if (AppConfig.cameraSide == CameraSide.FRONT.getValue()) {
                captureState.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            ft.add(R.id.camera_container, captureState, "CameraFragment");
        }
        // With SHOW_DIALOG_SUPPORT the guide is shown first, and onSkip later swaps in the upload
        // screen; otherwise the upload screen comes straight away.
        ft.add(R.id.ui_container, AppConfig.showDialogSupport ? portraitGuideFragment : uploadState, "UIFragment");
        ft.commit();

        // Started last so that backgroundHandler exists before any capture can post to it.
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public final void showFragment(BaseFragment next) {
        // Reuses the same tag, so the UI container always holds exactly one "UIFragment".
        getSupportFragmentManager().beginTransaction().replace(R.id.ui_container, next, "UIFragment").commit();
    }

    @Override
    public void onCapture(Bitmap portrait, Bitmap preview, Bitmap idCard) {
        if (AppUtils.isBitmapInvalid(portrait)) {
            return;
        }
        // An immutable ARGB_8888 copy is kept because the incoming bitmap is recycled on the next
        // line.
        portraitBitmap = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        // Reset for every capture so reasons from an earlier attempt are not carried into this
        // one.
        resultData = new PortraitResult();
        showLoadingDialog();
        // Posted first, so portraitHash is set before the last task reads it; a failed upload
        // leaves it "".
        backgroundHandler.post(() -> portraitHash = request(this, () -> VnptApi.uploadPortrait(getApplicationContext(), portraitBitmap)));
        backgroundHandler.post(new PortraitCaptureRunnable(this));
        backgroundHandler.post(new PortraitLivenessRunnable(this));
        backgroundHandler.post(new PortraitFlowRunnable(this));
        // Runs after all the earlier posts: the face verification happens only when
        // VERIFY_FACE_FLOW is set, then the outcome is routed.
        backgroundHandler.post(() -> {
            if (AppConfig.hasCropped) {
                verifyFace(this);
            }
            if (networkError || AppUtils.isBlank(portraitHash)) {
                // Nothing could be checked: straight back with NETWORK_PROBLEM
                runOnUiThread(new PortraitActivityRunnableB(this));
            } else if (AppConfig.showResultScreen) {
                hideLoadingDialog();
                // A failed check enables a retake on the result screen.
                retryEnabled = !resultData.isSuccess();
                new PortraitUiRunnable(this, resultData.isSuccess() ? getString(R.string.portrait_result_success) : resultData.message).run();
            } else {
                runOnUiThread(new PortraitActivityRunnableA(this));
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
        // Any other value of cameraApi leaves the camera as it is.
        if (AppConfig.cameraApi == CameraType.CAMERA1.getValue()) {
            captureState.switchCamera();
        } else if (AppConfig.cameraApi == CameraType.CAMERA2.getValue()) {
            imageState.switchCamera();
        }
    }

    // The camera refused: the rationale asks again, else (never ask again) the settings dialog opens the app's settings
    public final void showPermissionDialog(final boolean rationale) {
        // The rationale text goes with asking again; the other text goes with opening the app's
        // settings, because after "never ask again" only the settings screen can grant the
        // permission.
        DialogHelper.showYesNoDialog(this, getString(R.string.noti_label), getString(rationale
                        ? R.string.txt_message_permission_mic_all_call : R.string.txt_message_permission_mic_main),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onCancel() {
                        // Declining ends the step, since nothing can run without the camera.
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        if (rationale) {
                            ActivityCompat.requestPermissions(VnptPortraitActivity.this, CAMERA_PERMISSION, REQUEST_PERMISSIONS);
                        } else {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial is handled; the rationale flag tells whether the system will still show
        // the request dialog.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showPermissionDialog(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]));
        }
    }

    @Override
    public void onBackPressed() {
        // Below Lollipop, theme 0 leaves the dialog on the activity's default theme.
        new AlertDialog.Builder(this, AppUtils.isLollipopOrLater() ? android.R.style.Theme_Material_Dialog_Alert : 0)
                .setTitle(R.string.exit_warning)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> finish())
                .setNegativeButton(R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely still runs the tasks already due, whereas quit on older versions drops
            // every pending task.
            backgroundThread.quitSafely();
        } else {
            backgroundThread.quit();
        }
        super.onDestroy();
    }
}
