/*
 * Runs the document-capture screen: it picks the first screen from the AppConfig settings, takes
 * front and (for two-sided cards) rear captures, and sends each image through a fixed chain of
 * VnptApi calls that run in order on one background HandlerThread. The chain shares state through
 * public fields: the front and rear hashes feed the card liveness checks, infoResult holds the
 * card-info reply, and networkTimedOut makes later calls skip the network once any call times out.
 * Screens are swapped by showFragment under the "UIFragment" tag, and the worker must exist
 * (setupViews) before either capture callback posts work to it. Every run ends in
 * finishWithResult, which packs the collected strings, hashes and previews into the result Intent,
 * or in a plain finish when the user cancels or refuses the camera permission.
 */
package com.telviren.idg.sdk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.host.BaseActivity;
import app.host.OcrPresenterD;
import app.host.OcrPresenterA;
import app.host.OcrPresenterB;
import app.host.OcrPresenterC;
import app.host.OcrPresenterE;

import files.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import app.scan.AutoScanFragment;
import app.scan.BaseFragment;
import app.scan.Camera1Fragment;
import app.scan.CameraStatusFragment;
import app.scan.CardFrontFragment;
import app.scan.HelpFragment;
import app.scan.IdCardPreviewFragment;
import app.scan.ResultFragment;
import app.scan.ScreenFragment;

import api.VnptApi;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DialogHelper;

import types.DocumentType;
import types.Language;
import types.OrientationType;
import types.Region;
import types.YesNo;
import res.HelpRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import kyc.result.ApiResponse;
import kyc.result.FaceIdResult;
import kyc.result.IdCardInfo;
import kyc.result.LivenessResult;
import kyc.result.PassportInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as the listener for every screen it creates; each screen reports back through one of the
 * implemented callbacks, and the activity decides which fragment comes next.
 */
public class VnptOcrActivity extends BaseActivity implements ScreenFragment.OptionListener, CardFrontFragment.ResultCallback, IdCardPreviewFragment.CaptureListener, ResultFragment.ResultCallback, HelpFragment.HelpActionListener, CameraStatusFragment.CameraListener {

    /**
     * Kept so that showFragment can reuse the manager; it is fetched again there if it is still
     * null.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds only the first transaction from setupFragments; later screen changes start their own
     * transaction in showFragment.
     */
    public FragmentTransaction fragmentTransaction;

    // Bitmap
    public Bitmap frontBitmap, rearBitmap;

    /**
     * Single background thread, so tasks posted to workerHandler run one at a time in the order
     * they were posted; each network step can rely on the step posted before it having finished.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;

    /**
     * Only the camera permission is requested; index 0 is the one checked in setupViews and
     * requestCameraPermission.
     */
    public String[] requiredPermissions = {Manifest.permission.CAMERA};

    /**
     * Raw JSON text from the card-info call, returned to the caller as INFO_RESULT; it stays empty
     * if that call is skipped after a timeout.
     */
    public String infoResult = "";
    /**
     * Written by the front upload task and read by processFrontCard; because both run on the same
     * worker thread, the upload always finishes before the check reads it.
     */
    public String frontHash = "";
    public String rearHash = "";
    /**
     * Raw liveness JSON for each side, returned unchanged as LIVENESS_CARD_FRONT_RESULT and
     * LIVENESS_CARD_REAR_RESULT.
     */
    public String cardFrontResult = "";
    public String cardRearResult = "";

    /**
     * Once set by any InterruptedIOException, later network steps skip their call;
     * finishWithResult reports it as a "timeout" network problem and clears it.
     */
    public boolean networkTimedOut = false;
    /**
     * Set by fetchCardInfo at the end of its work; the final worker task shows the result screen
     * only when it is true and showResultScreen is on.
     */
    public boolean hasError = false;

    /**
     * Set instead of running the liveness check when checkLivenessCard is off.
     */
    public boolean pendingFrontProcess;
    public boolean pendingRearProcess;
    /**
     * When true, the next showFragment adds the camera fragment again before the UI fragment and
     * then clears the flag.
     */
    public boolean needsCameraReset = false;

    @Override
    public int getLayoutResId() {
        return LayoutRes.activityOcr;
    }

    @Override
    public void setupViews() {
        // Asks for the camera permission when it is missing but still builds the screens; the
        // answer is handled later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }

        setupFragments();

        // Clears the images held by VnptApi, so a new session does not start with images from an
        // earlier capture.
        VnptApi.resetImages();

        AppConfig.callAddFace = false;

        if (AppConfig.documentType == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
        }

        // Must be started here, before any capture callback, because onResult and onCapture post
        // to workerHandler without a null check.
        workerThread = new HandlerThread("OkHttpBackground");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Creates each screen fragment, sets this activity as its listener, and commits the first
     * screen in one transaction.
     */
    public final void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switchState = ScreenFragment.newInstance();
        switchState.optionListener = this;
        faceState = CardFrontFragment.newInstance();
        faceState.resultCallback = this;
        verifyState = IdCardPreviewFragment.newInstance();
        verifyState.resultListener = this;
        resultFragment = ResultFragment.newInstance();
        resultFragment.listener = this;
        session = CameraStatusFragment.newInstance();
        session.cameraListener = this;

        // Must run before the help branch below, since it is what creates subtitleState with the
        // help layout for the current document type and locale.
        configureUiMode();

        // Only one camera implementation is created, chosen by OS level, and the other field stays
        // unset; showFragment makes the same check, so both sides must stay in step.
        if (AppUtils.isLollipopOrLater()) {
            imageState = new AutoScanFragment();
        } else {
            captureState = new Camera1Fragment();
        }

        // Picks the first screen. With selectDocument on, the user first picks a type on
        // switchState. Otherwise the help screen is shown when showDialogSupport is on; an
        // identity card with widthPx YES and heightPx CCGC opens the camera status screen; every
        // other case adds a camera fragment plus the front-capture UI.
        if (!AppConfig.selectDocument) {
            if (AppConfig.showDialogSupport) {
                fragmentTransaction.add(IdRes.uiContainer, subtitleState, "UIFragment");
            } else {
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    if (AppConfig.widthPx == YesNo.YES.getValue()
                            && AppConfig.heightPx == Region.CCGC.getValue()) {
                        fragmentTransaction.add(IdRes.uiContainer, session, "UIFragment");
                    } else if (!AppUtils.isLollipopOrLater()) {
                        fragmentTransaction.add(IdRes.cameraContainer, captureState, "CameraFragment");
                        fragmentTransaction.add(IdRes.uiContainer, faceState, "UIFragment");
                    } else {
                        fragmentTransaction.add(IdRes.cameraContainer, imageState, "CameraFragment");
                        fragmentTransaction.add(IdRes.uiContainer, faceState, "UIFragment");
                    }
                } else {
                    if (!AppUtils.isLollipopOrLater()) {
                        fragmentTransaction.add(IdRes.cameraContainer, captureState, "CameraFragment");
                        fragmentTransaction.add(IdRes.uiContainer, faceState, "UIFragment");
                    } else {
                        fragmentTransaction.add(IdRes.cameraContainer, imageState, "CameraFragment");
                        fragmentTransaction.add(IdRes.uiContainer, faceState, "UIFragment");
                    }
                }
            }
        } else {
            // Added with no tag, so a later showFragment finds no "UIFragment" and adds its
            // fragment instead of replacing this one.
            fragmentTransaction.add(IdRes.uiContainer, switchState);
        }
        fragmentTransaction.commit();
    }

    /**
     * Picks the help layout from the document type and locale. The fallback is identityCardVi,
     * which is used when selectDocument is on, when the locale is blank or neither language, or
     * when the type matches no case.
     */
    public final void configureUiMode() {
        int helpLayoutId = HelpRes.identityCardVi;

        if (!AppConfig.selectDocument) {
            switch (AppConfig.documentType) {
                case 1:
                    // In the identity-card case the YES check runs last and wins. For example, a
                    // Vietnamese locale with heightPx CCGC and widthPx YES first picks
                    // identityCardCcgcVi, then ends with identityCardYesVi.
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            helpLayoutId = HelpRes.identityCardCcgcVi;
                        }
                        if (AppConfig.widthPx == YesNo.YES.getValue()) {
                            helpLayoutId = HelpRes.identityCardYesVi;
                        }
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        helpLayoutId = HelpRes.identityCardEn;
                        if (AppConfig.heightPx == Region.CCGC.getValue()) {
                            helpLayoutId = HelpRes.identityCardCcgcEn;
                        }
                        if (AppConfig.widthPx == YesNo.YES.getValue()) {
                            helpLayoutId = HelpRes.identityCardYesEn;
                        }
                    }
                    break;
                case 2:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        helpLayoutId = HelpRes.passportVi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        helpLayoutId = HelpRes.passportEn;
                    }
                    break;
                case 3:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        helpLayoutId = HelpRes.militaryCardVi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        helpLayoutId = HelpRes.militaryCardEn;
                    }
                    break;
                case 4:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        helpLayoutId = HelpRes.driverLicenseVi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        helpLayoutId = HelpRes.driverLicenseEn;
                    }
                    break;
                default:
                    break;
            }
        }

        subtitleState = HelpFragment.newInstance(helpLayoutId);
        subtitleState.listener = this;
    }

    /**
     * Called by the chooser with the picked type. It stores that type in AppConfig.documentType,
     * then builds and shows the help screen with the same locale and region rules as
     * configureUiMode. An unknown type leaves AppConfig unchanged and shows the identityCardVi
     * fallback.
     */
    @Override
    public void onOptionSelected(int documentType) {
        int messageLayoutId = HelpRes.identityCardVi;

        if (documentType == DocumentType.IDENTITY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                if (AppConfig.heightPx == Region.CCGC.getValue()) {
                    messageLayoutId = HelpRes.identityCardCcgcVi;
                }
                if (AppConfig.widthPx == YesNo.YES.getValue()) {
                    messageLayoutId = HelpRes.identityCardYesVi;
                }
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                messageLayoutId = HelpRes.identityCardEn;
                if (AppConfig.heightPx == Region.CCGC.getValue()) {
                    messageLayoutId = HelpRes.identityCardCcgcEn;
                }
                if (AppConfig.widthPx == YesNo.YES.getValue()) {
                    messageLayoutId = HelpRes.identityCardYesEn;
                }
            }
        } else if (documentType == DocumentType.PASSPORT.getValue()) {
            AppConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                messageLayoutId = HelpRes.passportVi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                messageLayoutId = HelpRes.passportEn;
            }
        } else if (documentType == DocumentType.MILITARY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                messageLayoutId = HelpRes.militaryCardVi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                messageLayoutId = HelpRes.militaryCardEn;
            }
        } else if (documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            AppConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                messageLayoutId = HelpRes.driverLicenseVi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                messageLayoutId = HelpRes.driverLicenseEn;
            }
        }

        // Rebuilt here rather than reused, because the layout id is fixed when
        // HelpFragment.newInstance is called.
        subtitleState = HelpFragment.newInstance(messageLayoutId);
        subtitleState.listener = this;
        showFragment(subtitleState);

        if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
        } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
        }
    }

    /**
     * Front-side capture callback. It returns with no effect if either bitmap is invalid.
     * Otherwise it keeps a copy of one bitmap, the first argument when autoRotate is on and the
     * second when it is off, then recycles both inputs, so the copy is the only one left.
     */
    @Override
    public void onResult(Bitmap frontBitmap, Bitmap rearBitmap) {
        if (AppUtils.anyBitmapInvalid(frontBitmap, rearBitmap)) {
            return;
        } else {
            this.frontBitmap = AppConfig.autoRotate ? frontBitmap.copy(Bitmap.Config.ARGB_8888, false) : rearBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        frontBitmap.recycle();
        rearBitmap.recycle();

        // Task 1 uploads the front image and keeps its hash. It runs even if networkTimedOut is
        // already set, unlike the later steps.
        workerHandler.post(() -> {
            final Bitmap bmp = this.frontBitmap;
            try {
                frontHash = VnptApi.processFront(getApplicationContext(), bmp);
            } catch (InterruptedIOException e) {
                networkTimedOut = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Task 2 runs after the upload in the queue, so processFrontCard sees the frontHash that
        // task 1 just wrote.
        workerHandler.post(() -> {
            if (AppConfig.checkLivenessCard) {
                processFrontCard(VnptOcrActivity.this);
            } else {
                pendingFrontProcess = true;
            }
        });

        // Identity and military cards go on to the rear-capture screen. Passports and driver
        // licenses have no rear step, so the card-info fetch and the finish or result step are
        // queued at once behind the front tasks.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            showFragment(verifyState);
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            showLoadingDialog();
            workerHandler.post(() -> fetchCardInfo(VnptOcrActivity.this));
            workerHandler.post(() -> {
                hideLoadingDialog();
                // With the result screen turned off, the activity returns straight to the caller.
                // Otherwise the result screen is shown only when hasError is set.
                if (!AppConfig.showResultScreen) {
                    finishWithResultStatic(VnptOcrActivity.this);
                } else if (hasError) {
                    runOnUiThread(() -> {
                        showFragmentStatic(VnptOcrActivity.this, resultFragment);
                        // Bound to the main thread, because this runs inside runOnUiThread. The
                        // 500 ms delay means hideAllViews and showResult run after the
                        // asynchronous commit in showFragment has had time to add the result
                        // fragment.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                VnptOcrActivity.this.resultFragment.hideAllViews();
                                VnptOcrActivity.this.resultFragment.showResult(VnptOcrActivity.this.infoResult);
                            }
                        }, 500);
                    });
                }
            });
        }
    }

    @Override
    public void onDone() {
        finishWithResult();
    }

    /**
     * Setting the flag first makes showFragment put a camera fragment back under the front-capture
     * UI.
     */
    @Override
    public void onCameraRetry() {
        needsCameraReset = true;
        showFragment(faceState);
    }

    /**
     * Goes back to the camera status screen for the identity-card, YES and CCGC set-up; every
     * other set-up returns to the camera with the front-capture UI.
     */
    @Override
    public void onHelpAction() {
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                && AppConfig.widthPx == YesNo.YES.getValue()
                && AppConfig.heightPx == Region.CCGC.getValue()) {
            showFragment(session);
        } else {
            needsCameraReset = true;
            showFragment(faceState);
        }
    }

    /**
     * Rear-side capture callback. The bitmap choice is the reverse of onResult: with autoRotate
     * off it keeps the second argument, and with it on the first. Both inputs are recycled after
     * the copy.
     */
    @Override
    public void onCapture(Bitmap frontBitmap, Bitmap rearBitmap) {
        if (AppUtils.anyBitmapInvalid(frontBitmap, rearBitmap)) {
            return;
        } else {
            this.rearBitmap = !AppConfig.autoRotate ? rearBitmap.copy(Bitmap.Config.ARGB_8888, false) : frontBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        frontBitmap.recycle();
        rearBitmap.recycle();

        // Stays up until the last queued task hides it, after the upload, liveness and info steps
        // have all run in order.
        showLoadingDialog();

        // Tac vu 1: xu ly rear
        workerHandler.post(() -> {
            final Bitmap bmp = this.rearBitmap;
            try {
                if (!networkTimedOut) {
                    rearHash = VnptApi.processRear(getApplicationContext(), bmp);
                }
            } catch (InterruptedIOException e) {
                networkTimedOut = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Tac vu 1.5 (tuy chon)
        workerHandler.post(() -> {
            if (AppConfig.checkLivenessCard) {
                processRearCard(VnptOcrActivity.this);
            } else {
                pendingRearProcess = true;
            }
        });

        // Tac vu 2: fetch info
        workerHandler.post(() -> fetchCardInfo(VnptOcrActivity.this));

        // Tac vu cuoi: hien thi ket qua
        workerHandler.post(() -> {
            hideLoadingDialog();
            if (!AppConfig.showResultScreen) {
                finishWithResultStatic(VnptOcrActivity.this);
            } else if (hasError) {
                runOnUiThread(() -> {
                    showFragmentStatic(VnptOcrActivity.this, resultFragment);
                    new Handler().postDelayed(() -> {
                        resultFragment.hideAllViews();
                        // Unlike the result path in onResult, this one also hides idCardExtraRow
                        // before showing the info.
                        resultFragment.idCardExtraRow.setVisibility(View.GONE);
                        resultFragment.showResult(infoResult);
                    }, 500);
                });
            }
        });
    }

    /**
     * Runs on the worker thread. It checks the front image's liveness using the hash from the
     * upload task and keeps the raw reply for the result Intent. The parsing in finally runs even
     * after an exception, using whatever cardFrontResult holds, including an earlier reply.
     */
    public static void processFrontCard(VnptOcrActivity activity) {
        try {
            if (!activity.networkTimedOut) {
                activity.cardFrontResult = VnptApi.checkCardLiveness(activity.frontHash);
            }
        } catch (InterruptedIOException e) {
            activity.networkTimedOut = true;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (!AppUtils.isBlank(activity.cardFrontResult)) {
                Type type = new OcrPresenterA(activity).getType();
                ApiResponse<LivenessResult> response = null;
                try {
                    response = new Gson().fromJson(activity.cardFrontResult, type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // A reply is read further only when its message equals "IDG-00000000" and it has a
                // non-null object; a Gson parse failure leaves response null and skips this.
                if (response != null && response.getMessage() != null && response.getObject() != null && response.getMessage().equals("IDG-00000000")) {
                    if (response.getObject().getLiveness() != null) {
                        response.getObject().getLiveness().equals("success");
                    }
                }
            }
        }
    }

    /**
     * Same flow as processFrontCard for the rear side. It reads rearHash from the rear upload task
     * queued just before it, and parses with the type from OcrPresenterE.
     */
    public static void processRearCard(VnptOcrActivity activity) {
        try {
            if (!activity.networkTimedOut) {
                activity.cardRearResult = VnptApi.checkCardLiveness(activity.rearHash);
            }
        } catch (InterruptedIOException e) {
            activity.networkTimedOut = true;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (!AppUtils.isBlank(activity.cardRearResult)) {
                Type type = new OcrPresenterE(activity).getType();
                ApiResponse<LivenessResult> response = null;
                try {
                    response = new Gson().fromJson(activity.cardRearResult, type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (response != null && response.getMessage() != null && response.getObject() != null && response.getMessage().equals("IDG-00000000")) {
                    if (response.getObject().getLiveness() != null) {
                        response.getObject().getLiveness().equals("success");
                    }
                }
            }
        }
    }

    /**
     * Runs on the worker thread. It fetches card info unless a timeout has happened, then parses
     * infoResult with the type that matches AppConfig.documentType. When the call is skipped,
     * parsing still runs on the old or empty string, and Gson returns null for empty input, which
     * the null checks absorb.
     */
    public static void fetchCardInfo(VnptOcrActivity activity) {
        try {
            if (!activity.networkTimedOut) {
                activity.infoResult = VnptApi.scanIdCard();
            }
            Gson parser = new Gson();
            Type type;
            // The identity and military branch has no catch of its own, so a JsonParseException
            // here reaches the outer handler. The passport and driver-license branches catch every
            // Exception themselves and then still reach the hasError assignment.
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                type = new OcrPresenterB(activity).getType();
                ApiResponse<IdCardInfo> response = parser.fromJson(activity.infoResult, type);
                if (response != null && response.getMessage() != null && response.getObject() != null && response.getMessage().equals("IDG-00000000")) {
                    if (response.getObject().getWarningMsg() != null && !response.getObject().getWarningMsg().isEmpty()) {
                        String warning = response.getObject().getWarningMsg().get(0);
                    }
                    response.getObject().getIssuePlace();
                    response.getObject().getOriginLocation();
                    response.getObject().getAddress();
                }
            } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                try {
                    type = new OcrPresenterC(activity).getType();
                    ApiResponse<PassportInfo> response = parser.fromJson(activity.infoResult, type);
                    if (response != null && response.getMessage() != null && response.getObject() != null && response.getMessage().equals("IDG-00000000")) {
                        if (response.getObject().getWarningMsg() != null) {
                            String warning = response.getObject().getWarningMsg().get(0);
                        }
                        response.getObject().getBirthPlace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                try {
                    type = new OcrPresenterD(activity).getType();
                    ApiResponse<FaceIdResult> response = parser.fromJson(activity.infoResult, type);
                    if (response != null && response.getMessage() != null && response.getObject() != null && response.getMessage().equals("IDG-00000000")) {
                        if (response.getObject().getWarningMsg() != null) {
                            String warning = response.getObject().getWarningMsg().get(0);
                        }
                        response.getObject().getBirthDayProb();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set once the info request has been handled, also on success
            activity.hasError = true;
        } catch (InterruptedIOException e) {
            activity.networkTimedOut = true;
            activity.hasError = true;
            e.printStackTrace();
        } catch (JSONException e) {
            activity.hasError = true;
            e.printStackTrace();
        } catch (IOException e) {
            activity.hasError = true;
            e.printStackTrace();
        } catch (JsonParseException e) {
            activity.hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * Static relays used by the worker tasks; they only call the instance methods with the same
     * names.
     */
    public static void showFragmentStatic(VnptOcrActivity activity, BaseFragment fragment) {
        activity.showFragment(fragment);
    }

    public static void finishWithResultStatic(VnptOcrActivity activity) {
        activity.finishWithResult();
    }

    @Override
    public void onBackPressed() {
        // On the result screen, back returns the collected data. Elsewhere it asks first, and
        // confirming calls finish() without setResult, so the caller gets RESULT_CANCELED.
        if (BaseFragment.cameraState == OrientationType.RESULT.getValue()) {
            finishWithResult();
            return;
        }
        (AppUtils.isLollipopOrLater()
                ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                : new AlertDialog.Builder(this))
                .setTitle(StringRes.exitDialogTitle)
                .setMessage(StringRes.exitDialogMessage)
                .setPositiveButton(StringRes.exitDialogConfirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VnptOcrActivity.this.finish();
                    }
                })
                .setNegativeButton(StringRes.exitDialogCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Packs everything collected into the result Intent. When the device has no connection,
     * NETWORK_PROBLEM is "no_connected" even if a timeout also happened; otherwise a timeout gives
     * "timeout" and clears the flag.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("INFO_RESULT", infoResult);

        if (!AppUtils.isNetworkConnected(this)) {
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkTimedOut) {
            intent.putExtra("NETWORK_PROBLEM", "timeout");
            networkTimedOut = false;
        }

        intent.putExtra("LIVENESS_CARD_FRONT_RESULT", cardFrontResult);
        intent.putExtra("LIVENESS_CARD_REAR_RESULT", cardRearResult);

        // The preview image comes from FileUtils, not from the kept bitmap; the bitmap only
        // decides whether FRONT_IMAGE and HASH_FRONT are added at all.
        if (!AppUtils.isBitmapInvalid(frontBitmap)) {
            intent.putExtra("FRONT_IMAGE", FileUtils.loadPreview(getApplicationContext(), "front_preview"));
            intent.putExtra("HASH_FRONT", frontHash);
        }

        // Rear data is sent only for the two-sided types, identity and military cards. The rear
        // image and the rear hash are checked separately, so either can be present without the
        // other.
        if ((AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue())
                && !AppUtils.isBitmapInvalid(rearBitmap)) {
            intent.putExtra("REAR_IMAGE", FileUtils.loadPreview(getApplicationContext(), "rear_preview"));
        }

        if ((AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue())
                && !AppUtils.isBlank(rearHash)) {
            intent.putExtra("HASH_REAR", rearHash);
        }

        intent.putExtra("DOCUMENT_TYPE", AppConfig.documentType);

        if (!AppUtils.isBlank(AppConfig.qrCodeResult)) {
            intent.putExtra("QR_CODE_RESULT", AppConfig.qrCodeResult);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stops the worker before the activity is destroyed. quitSafely lets tasks already queued run
     * first, while the older quit drops them. join then blocks the main thread until any running
     * network call returns; if that wait is interrupted, the fields keep their values.
     */
    @Override
    public void onDestroy() {
        if (workerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
            try {
                workerThread.join();
                workerThread = null;
                workerHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    public final void requestCameraPermission() {
        // When Android says a rationale should be shown, a yes/no dialog explains why the camera
        // is needed first. Cancelling it closes the activity. The request code 20190 is the one
        // onRequestPermissionsResult checks.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
            DialogHelper.showYesNoDialog(VnptOcrActivity.this,
                    getResources().getString(StringRes.permissionDialogTitle),
                    getResources().getString(StringRes.cameraPermissionRationale),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            ActivityCompat.requestPermissions(VnptOcrActivity.this, requiredPermissions, 20190);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 20190);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores answers to any other request. An empty grantResults, as when the request is
        // interrupted, counts no denials, so nothing happens.
        if (requestCode != 20190) {
            return;
        }

        HashMap<String, Integer> permissionResults = new HashMap<>();
        int deniedCount = 0;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionResults.put(permissions[i], grantResults[i]);
                deniedCount++;
            }
        }

        if (deniedCount != 0) {
            // Only the first denied permission is handled
            Iterator<Map.Entry<String, Integer>> iterator = permissionResults.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                // Choose between two dialogs: if a rationale may still be shown, offer to ask
                // again with the same permissions; if not, which is the case once the user has
                // chosen not to be asked again, offer the app's system settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                    DialogHelper.showYesNoDialog(VnptOcrActivity.this,
                            getResources().getString(StringRes.permissionDialogTitle),
                            getResources().getString(StringRes.cameraPermissionRationale),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    ActivityCompat.requestPermissions(VnptOcrActivity.this, permissions, 20190);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                } else {
                    DialogHelper.showYesNoDialog(VnptOcrActivity.this,
                            getResources().getString(StringRes.permissionDialogTitle),
                            getResources().getString(StringRes.cameraPermissionDenied),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    // Opens the app's details page in system settings, built from
                                    // this package name, and closes the capture screen at once, so
                                    // a new session must start after the permission is granted
                                    // there.
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                }
            }
        }
    }

    /**
     * Swaps the screen shown in the UI container. It replaces the fragment tagged "UIFragment"
     * when one exists and adds one otherwise, so the new screen always takes that tag. The commit
     * is asynchronous, so the new fragment is not attached yet when this method returns.
     */
    public final void showFragment(BaseFragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment existing = fragmentManager.findFragmentByTag("UIFragment");

        // Puts the camera fragment in the same transaction as the UI change, so both appear
        // together, then clears the flag so the camera is added only once per request.
        if (needsCameraReset) {
            if (AppUtils.isLollipopOrLater()) {
                transaction.add(IdRes.cameraContainer, imageState, "CameraFragment");
            } else {
                transaction.add(IdRes.cameraContainer, captureState, "CameraFragment");
            }
            needsCameraReset = false;
        }

        if (existing != null) {
            transaction.replace(IdRes.uiContainer, fragment, "UIFragment");
        } else {
            transaction.add(IdRes.uiContainer, fragment, "UIFragment");
        }

        transaction.commit();
    }
}
