/*
 * Drives the front-side capture of an identity document and hands the results back to the calling
 * activity. setupFragments stacks a camera fragment under a UI fragment, and the listener
 * callbacks move that UI from document selection to a help screen to front-card capture. When
 * capture delivers bitmaps, onResult posts four tasks to one background HandlerThread, which runs
 * them in order: hash the front image, optionally check card liveness, run and parse OCR, then
 * package everything into the result Intent on the UI thread. The fields frontHash,
 * livenessResult, infoResult and networkTimeout carry data between those steps.
 */
package com.telviren.idg.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import files.FileUtils;

import api.VnptApi;

import app.host.BaseActivity;
import app.host.FrontPresenter;

import app.scan.AutoScanFragment;
import app.scan.BaseFragment;
import app.scan.Camera1Fragment;
import app.scan.CardFrontFragment;
import app.scan.HelpFragment;
import app.scan.ScreenFragment;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DialogHelper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import kyc.result.ApiResponse;
import kyc.result.FaceIdResult;
import kyc.result.IdCardInfo;
import kyc.result.LivenessResult;
import kyc.result.PassportInfo;

import types.DocumentType;
import types.Language;

/**
 * Acts as the listener for all three UI fragments: ScreenFragment reports the chosen document
 * type, HelpFragment reports when help is dismissed, and CardFrontFragment delivers the captured
 * bitmaps.
 */
public class VnptFrontActivity extends BaseActivity implements CardFrontFragment.ResultCallback,
        ScreenFragment.OptionListener, HelpFragment.HelpActionListener {
    /**
     * Single-entry array, so the same value serves both the self-check and the requestPermissions
     * calls; index 0 is read throughout.
     */
    public String[] cameraPermissions = {"android.permission.CAMERA"};
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Immutable copy of the chosen capture, set in onResult; read by the first worker task and
     * again by returnResult to decide whether the image and hash extras are added.
     */
    public Bitmap frontBitmap;
    /**
     * Set by any worker step that catches InterruptedIOException; later steps skip their network
     * call while it is true, and returnResult reports it and clears it.
     */
    public boolean networkTimeout = false;
    /**
     * Value passed to ocrFront, derived from the document type in validateAndSubmit; stays -1 for
     * identity cards.
     */
    public int documentVariant = -1;
    /**
     * OCR response text, or the wrong-document message; sent back as INFO_RESULT and left empty
     * when no OCR call completed.
     */
    public String infoResult = "";
    /**
     * Hash returned by processFront; it is the input to the liveness check and is returned as
     * HASH_FRONT.
     */
    public String frontHash = "";
    /**
     * Raw liveness JSON; stays blank when no check ran or the call failed.
     */
    public String livenessResult = "";
    public boolean resultPending;
    /**
     * Because one looper runs posted tasks one at a time in post order, the steps in onResult
     * never overlap and each sees the fields the previous one wrote.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;

    @Override
    public int getLayoutResId() {
        return LayoutRes.ACTIVITY_FRONT;
    }

    @Override
    public void setupViews() {
        // Only asks when the camera permission is missing; fragments are set up regardless, and
        // the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }

        setupFragments();

        VnptApi.resetImages();

        // Created here and stopped in onDestroy; onResult posts to workerHandler, so it must not
        // be called before this runs or the handler is still null.
        workerThread = new HandlerThread("OkHttpBackground");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Reuses the manager set in setupFragments, fetching it only if still null, and swaps whatever
     * occupies uiContainer; commitAllowingStateLoss lets the swap go through from a callback even
     * after the activity state has been saved, though the change is then lost if the activity is
     * recreated.
     */
    public final void showFragment(BaseFragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(IdRes.uiContainer, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onHelpAction() {
        // Leaving the help screen moves to the card-front capture fragment, the last UI step
        // before onResult.
        showFragment(faceState);
    }

    @Override
    public void onOptionSelected(int type) {
        // Stays DEFAULT when the locale is blank or matches no branch, or when the type is none of
        // the four handled values.
        int layoutId = DrawableRes.DEFAULT;

        // Records the chosen type in the global AppConfig, which validateAndSubmit and
        // returnResult later read.
        if (type == DocumentType.IDENTITY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            // The combined test reduces to: locale non-blank, equal to the English value and not
            // to the Vietnamese one; so for identity cards a Vietnamese or blank locale keeps
            // DEFAULT, while the other types have a Vietnamese image.
            if ((AppUtils.isBlank(AppConfig.locale) || !AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                    && !AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.ID_CARD_EN;

        } else if (type == DocumentType.PASSPORT.getValue()) {
            AppConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                layoutId = DrawableRes.PASSPORT_VI;
            else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.PASSPORT_EN;

        } else if (type == DocumentType.MILITARY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                layoutId = DrawableRes.MILITARY_VI;
            else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.MILITARY_EN;

        } else if (type == DocumentType.DRIVER_LICENSE.getValue()) {
            AppConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                layoutId = DrawableRes.DRIVER_VI;
            else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.DRIVER_EN;
        }

        // Builds a fresh help fragment for the chosen image and always shows it, whatever
        // showDialogSupport says; its dismissal comes back through onHelpAction.
        subtitleState = HelpFragment.newInstance(layoutId);
        subtitleState.listener = this;
        showFragment(subtitleState);
    }

    @Override
    public void onResult(Bitmap bitmapFront, Bitmap bitmapBack) {
        // Nothing happens if either bitmap fails the validity check: no loading dialog and no
        // worker tasks.
        if (AppUtils.anyBitmapInvalid(bitmapFront, bitmapBack))
            return;

        // With autoRotate on, the front bitmap is copied, otherwise the back one; copy makes a new
        // immutable ARGB_8888 bitmap, so the worker holds its own bitmap separate from the ones
        // passed in.
        frontBitmap = AppConfig.autoRotate ? bitmapFront.copy(Bitmap.Config.ARGB_8888, false) : bitmapBack.copy
                (Bitmap.Config.ARGB_8888, false);

        showLoadingDialog();

        // Step 1 uploads the image and keeps the hash. A timeout sets networkTimeout, so steps 2
        // and 3 skip their calls; other failures leave frontHash unchanged, empty on the first
        // run.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap front = frontBitmap;

                try {
                    // Get card front hash
                    frontHash = VnptApi.processFront(getApplicationContext(), front);
                } catch (InterruptedIOException ee) {
                    networkTimeout = true;
                    ee.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Step 2 checks liveness only when configured; otherwise it just sets resultPending.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkLivenessCard) {
                    uploadFrontCard(VnptFrontActivity.this);
                }
                else resultPending = true;
            }
        });

        // Step 3 runs OCR and parsing on the worker thread; it can already return a result itself
        // for a mismatched document type.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                validateAndSubmit();
            }
        });

        // Posted last, so it runs only after the three steps above have finished; it hops to the
        // UI thread because dialogs and setResult/finish belong there.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptFrontActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        returnResult();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the Material alert theme on Lollipop and later, and the default dialog theme before
        // that.
        AlertDialog.Builder dialog = AppUtils.isLollipopOrLater() ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(this);
        dialog.setTitle(StringRes.exitDialogTitle)
                .setMessage(StringRes.exitDialogMessage)
                .setPositiveButton(StringRes.exitDialogConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing without setResult leaves the caller with RESULT_CANCELED and
                        // no extras.
                        finish();
                    }
                })
                .setNegativeButton(StringRes.exitDialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * When the system says a rationale should be shown, the user is asked first: cancelling
     * finishes the activity and confirming requests again. Otherwise it requests directly. Request
     * code 20190 must match the check in onRequestPermissionsResult.
     */
    public final void requestCameraPermission() {
        boolean isShowRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
                cameraPermissions[0]);
        if (isShowRational) {
            DialogHelper.showYesNoDialog(this, getResources().getString(StringRes.PERMISSION_TITLE),
                    getResources().getString(StringRes.PERMISSION_MESSAGE),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            ActivityCompat.requestPermissions(VnptFrontActivity.this, cameraPermissions, 20190);
                        }
                    });

        } else {
            ActivityCompat.requestPermissions(this, cameraPermissions, 20190);
        }
    }

    /**
     * Packs the shared fields into the result Intent and finishes, always with RESULT_OK; callers
     * tell errors apart by the extras, not by the result code.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("INFO_RESULT", infoResult);

        // No connection takes precedence: when offline, NETWORK_PROBLEM is no_connected even if a
        // timeout also happened, and networkTimeout is left set.
        if (!AppUtils.isNetworkConnected(this))
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        else if (networkTimeout) {
            intent.putExtra("NETWORK_PROBLEM", "timeout");
            // Cleared only after it has been written into the Intent.
            networkTimeout = false;
        }

        intent.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessResult);

        // Image and hash are attached only when the kept bitmap is valid; otherwise the caller
        // gets neither, even if a hash exists.
        if (!AppUtils.isBitmapInvalid(frontBitmap)) {
            intent.putExtra("FRONT_IMAGE", FileUtils.loadPreview(getApplicationContext(), "front_preview"));

            intent.putExtra("HASH_FRONT", frontHash);
        }

        // Reports the type from global AppConfig, which onOptionSelected may have changed during
        // this run.
        intent.putExtra("DOCUMENT_TYPE", AppConfig.documentType);

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Runs on the worker as step 2. It skips the network call after a timeout, and a new timeout
     * sets the flag so OCR skips too. parseLivenessResult sits in finally, so it runs after
     * success, after a caught failure and after the skip, each time over whatever livenessResult
     * holds.
     */
    public static void uploadFrontCard(VnptFrontActivity activity) {
        try {
            if (!activity.networkTimeout) {
                // Check liveness of the front card unless a timeout already occurred
                activity.livenessResult = VnptApi.checkCardLiveness(activity.frontHash);
            }
        } catch (InterruptedIOException ee) {
            activity.networkTimeout = true;
            ee.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            parseLivenessResult(activity);
        }
    }

    /**
     * Blank text means there is nothing to parse. The response type comes from
     * FrontPresenter.getType(), and the liveness field is read only once the message equals
     * IDG-00000000 and liveness is non-null.
     */
    private static void parseLivenessResult(VnptFrontActivity activity) {
        if (!AppUtils.isBlank(activity.livenessResult)) {
            ApiResponse<LivenessResult> livenessApiResponse = (new Gson()).fromJson(activity.livenessResult,
                    new FrontPresenter
                            (activity).getType());
            if (livenessApiResponse != null && livenessApiResponse.getMessage() != null
                    && livenessApiResponse.getMessage().equals("IDG-00000000") && livenessApiResponse.getObject()
                    .getLiveness() != null) {
                livenessApiResponse.getObject().getLiveness().equals("success");
            }
        }
    }

    /**
     * Static forwarders that let code holding only an activity reference trigger OCR or return the
     * result.
     */
    public static void runValidateAndSubmit(VnptFrontActivity activity) {
        activity.validateAndSubmit();
    }

    public static void finishWithResult(VnptFrontActivity activity) {
        activity.returnResult();
    }

    /**
     * Builds the help fragment for the preset document type when setupFragments starts, using the
     * same locale choice as onOptionSelected but comparing documentType with the literals 1 to 4.
     * With selectDocument on, the first branch is empty and the image stays DEFAULT, and
     * onOptionSelected later rebuilds the fragment. It only creates the fragment; setupFragments
     * decides whether to show it.
     */
    public final void selectFragmentForType() {
        int layoutId = DrawableRes.DEFAULT;

        if (AppConfig.selectDocument) {

        } else if (AppConfig.documentType == 1) {
            if ((AppUtils.isBlank(AppConfig.locale) || !AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                    && !AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.ID_CARD_EN;

        } else if (AppConfig.documentType == 2) {
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                layoutId = DrawableRes.PASSPORT_VI;
            else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.PASSPORT_EN;

        } else if (AppConfig.documentType == 3) {
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                layoutId = DrawableRes.MILITARY_VI;
            else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.MILITARY_EN;

        } else if (AppConfig.documentType == 4) {
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue()))
                layoutId = DrawableRes.DRIVER_VI;
            else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue()))
                layoutId = DrawableRes.DRIVER_EN;
        }

        subtitleState = HelpFragment.newInstance(layoutId);
        subtitleState.listener = this;
    }

    @Override
    public void onDestroy() {
        // On API 18 and later, quitSafely lets tasks already due finish before the looper stops;
        // older versions use quit, which drops pending tasks.
        if (workerThread != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }

            try {
                // join blocks the UI thread until the worker ends, which can mean waiting out a
                // network call in progress. If interrupted, both fields stay set.
                workerThread.join();
                workerThread = null;
                workerHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds everything in one transaction: the camera fragment goes into cameraContainer and the
     * first UI fragment into uiContainer. Listeners are wired before anything is added, and
     * selectFragmentForType must run first because subtitleState may be added below.
     */
    public final void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switchState = ScreenFragment.newInstance();
        switchState.optionListener = this;
        faceState = CardFrontFragment.newInstance();
        faceState.resultCallback = this;
        selectFragmentForType();

        BaseFragment baseFragment;
        // Pick the camera fragment for the platform version
        if (AppUtils.isLollipopOrLater()) {
            AutoScanFragment autoScanFragment = new AutoScanFragment();
            baseFragment = autoScanFragment;
            // Only one of imageState or captureState is set, matching the fragment in use; the
            // other keeps whatever value it had.
            imageState = autoScanFragment;
        } else {
            Camera1Fragment camera1Fragment = new Camera1Fragment();
            baseFragment = camera1Fragment;
            captureState = camera1Fragment;
        }
        fragmentTransaction.add(IdRes.cameraContainer, baseFragment);

        // Select initial state
        if (AppConfig.selectDocument) {
            fragmentTransaction.add(IdRes.uiContainer, switchState);
        } else {
            // Without document selection, the help screen is shown when showDialogSupport is on;
            // otherwise the UI goes straight to capture.
            if (AppConfig.showDialogSupport) {
                fragmentTransaction.add(IdRes.uiContainer, subtitleState);

            } else {
                fragmentTransaction.add(IdRes.uiContainer, faceState);
            }
        }

        // Plain commit here, unlike the state-loss-tolerant commit in showFragment.
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code used by both request calls is handled.
        if (requestCode == 20190) {
            HashMap<String, Integer> map = new HashMap();
            int deniedCount = 0;

            for (int i = 0; i < grantResults.length; ++i) {
                // -1 is PackageManager.PERMISSION_DENIED, and each denied permission is collected
                // with its result. For example, a denied camera permission gives a map of one
                // entry and deniedCount 1.
                if (grantResults[i] == -1) {
                    map.put(permissions[i], grantResults[i]);
                    ++deniedCount;
                }
            }

            if (deniedCount != 0) {
                Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();

                // Only the first denied entry is examined; with the single camera permission it is
                // the only one, and HashMap order is unspecified if more were requested.
                if (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    // If a rationale is still allowed, the user can be asked again, and the
                    // dialog's confirm repeats the request with the same permissions.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            entry.getKey())) {
                        DialogHelper.showYesNoDialog(this, getResources().getString(StringRes.PERMISSION_TITLE),
                                getResources().getString(StringRes.PERMISSION_MESSAGE),
                                new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions, 20190);
                                    }
                                });

                    } else
                        DialogHelper.showYesNoDialog(this, getResources().getString(StringRes.PERMISSION_TITLE),
                                getResources().getString(StringRes.PERMISSION_SETTINGS_MESSAGE),
                                new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // When the system no longer shows the prompt, confirming
                                        // opens this app's details page in system settings, built
                                        // from the package URI, and finishes the activity, so the
                                        // flow ends even if the user grants access there.
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", VnptFrontActivity.this.getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                }
            }

        }
    }

    /**
     * Step 3 on the worker thread. Maps the document type to the variant passed to ocrFront:
     * passport 5, military card 7, driver license 6, identity card -1; any other type keeps the
     * previous value, initially -1.
     */
    public final void validateAndSubmit() {
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
            documentVariant = -1;
        }
        if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
            documentVariant = 5;
        } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            documentVariant = 7;
        } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            documentVariant = 6;
        }

        // Each branch returns early with the wrong-document message when the variant does not
        // match the expected value for its type; returnResult is then called from this worker
        // thread.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
            if (documentVariant != -1) {
                infoResult = getResources().getString(StringRes.WRONG_DOCUMENT_MESSAGE);
                returnResult();
                return;
            }
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
            if (documentVariant != 5) {
                infoResult = getResources().getString(StringRes.WRONG_DOCUMENT_MESSAGE);
                returnResult();
                return;
            }
        } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            if (documentVariant != 7) {
                infoResult = getResources().getString(StringRes.WRONG_DOCUMENT_MESSAGE);
                returnResult();
                return;
            }
        } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            if (documentVariant != 6) {
                infoResult = getResources().getString(StringRes.WRONG_DOCUMENT_MESSAGE);
                returnResult();
                return;
            }
        }

        try {
            // A timeout in step 1 or 2 skips OCR and leaves infoResult unchanged, empty unless set
            // earlier.
            if (networkTimeout) {
                return;
            }

            // The raw response is stored in infoResult before parsing, so the caller gets it even
            // if parsing throws.
            infoResult = VnptApi.ocrFront(documentVariant);

            // Parse the OCR result for the selected document type
            Gson jsonParser = new Gson();
            // Identity and military cards share the IdCardInfo shape, and parse errors here reach
            // the outer JsonParseException catch.
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                ApiResponse<IdCardInfo> cardApiResponse = (jsonParser).fromJson(infoResult, new TypeToken<ApiResponse<IdCardInfo>>() {
                }.getType());
                // Fields are read only when the message equals IDG-00000000 and the object is
                // non-null; the first warning is taken only if the list is non-empty.
                if (cardApiResponse != null && cardApiResponse.getMessage() != null && cardApiResponse.getObject() != null
                        && cardApiResponse.getMessage().equals("IDG-00000000")) {
                    String warningMessage = null;
                    if (cardApiResponse.getObject().getWarningMsg() != null && !cardApiResponse.getObject().getWarningMsg().isEmpty()) {
                        warningMessage = cardApiResponse.getObject().getWarningMsg().get(0);
                    }
                    String idNumber = cardApiResponse.getObject().getId();
                    String idOrigin = cardApiResponse.getObject().getIssuePlace();
                    String originLocation = cardApiResponse.getObject().getOriginLocation();
                }
            } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                // Passport and driver license parsing each have their own catch-all, so any
                // failure there, JsonParseException included, stays inside the branch.
                try {
                    ApiResponse<PassportInfo> passportApiResponse = (jsonParser).fromJson(infoResult, new TypeToken<ApiResponse<PassportInfo>>() {
                    }.getType());
                    if (passportApiResponse != null && passportApiResponse.getMessage() != null && passportApiResponse.getObject() != null
                            && passportApiResponse.getMessage().equals("IDG-00000000")) {
                        String warningMessage = null;
                        if (passportApiResponse.getObject().getWarningMsg() != null) {
                            warningMessage = passportApiResponse.getObject().getWarningMsg().get(0);
                        }
                        String passport = passportApiResponse.getObject().getPassportNumber();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                try {
                    // Driver licenses parse into FaceIdResult, which is read for the address;
                    // failures go to AppUtils.logException instead of being printed.
                    ApiResponse<FaceIdResult> licenseApiResponse = (jsonParser).fromJson(infoResult, new TypeToken<ApiResponse<FaceIdResult>>() {
                    }.getType());
                    if (licenseApiResponse != null && licenseApiResponse.getMessage() != null && licenseApiResponse.getObject() != null
                            && licenseApiResponse.getMessage().equals("IDG-00000000")) {
                        String warningMessage = null;
                        if (licenseApiResponse.getObject().getWarningMsg() != null) {
                            warningMessage = licenseApiResponse.getObject().getWarningMsg().get(0);
                        }
                        String drvLic = licenseApiResponse.getObject().getAddress();
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } catch (InterruptedIOException ee) {
            // A timeout during ocrFront sets the flag that returnResult then reports as timeout.
            networkTimeout = true;
            ee.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

}
