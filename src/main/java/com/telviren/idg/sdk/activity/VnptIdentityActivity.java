/*
 * Runs an identity check on the device. It captures the front of a document, and the rear for
 * two-sided types, then a portrait or face scan. Each image is uploaded, and the remote API is
 * asked for OCR, card liveness, face comparison, face liveness and mask checks. Every raw JSON
 * reply, the hashes and the preview file paths go back to the caller in a result Intent. Camera
 * and UI fragments are swapped into two containers as capture callbacks arrive, and all network
 * work is posted to one HandlerThread, so tasks run one at a time in posting order and later tasks
 * read fields written by earlier ones. The workers set infoReady, compareDone, livenessDone and
 * maskedFaceDone, and a worker that finds all four true calls finishFlow, which decides on face
 * registration and then delivers the result.
 */
package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import api.VnptApi;

import capture.ActionListener;
import capture.CaptureCallback;

import app.galvilix.GalviLixFragment;
import app.galvilix.FaceScanFragment;
import app.galvilix.GuideFragment;
import app.galvilix.HelpFragment;
import app.galvilix.LivenessFragment;
import app.galvilix.CameraActivity;
import app.galvilix.VideoGuideFragment;

import files.FileUtils;

import app.host.BaseActivity;

import listener.FlowListener;
import listener.ResultCallback;
import listener.ResultListener;

import res.R;

import kyc.result.ApiResponse;
import kyc.result.CustomerInfo;
import kyc.result.DocumentHashes;
import kyc.result.FaceIdResult;
import kyc.result.IdCardInfo;
import kyc.result.LivenessResult;
import kyc.result.MaskInfo;
import kyc.result.PassportInfo;
import kyc.result.StatusResponse;
import kyc.result.ValidationFlags;

import app.scan.AutoScanFragment;
import app.scan.BaseFragment;
import app.scan.Camera1Fragment;
import app.scan.CardFrontFragment;
import app.scan.DocumentTabsFragment;
import app.scan.IdCardPreviewFragment;
import app.scan.ImageResourceUpdater;
import app.scan.ImageUpdater;
import app.scan.LabelsUpdater;
import app.scan.CameraStatusFragment;
import app.scan.PortraitFragment;
import app.scan.PortraitGuideFragment;
import app.scan.PreviewFragment;
import app.scan.ResponseCheckTask;
import app.scan.ResultFlagsUpdater;
import app.scan.ResultFragment;
import app.scan.ResultPanelUpdater;
import app.scan.ResultTextUpdater;
import app.scan.ResultUpdater;
import app.scan.ScanResultFragment;
import app.scan.ScreenFragment;
import app.scan.SecondImageUpdater;
import app.scan.StatusColorUpdater;
import app.scan.StatusTextUpdater;
import app.scan.SameDocumentTypeUpdater;
import app.scan.VerificationTask;
import app.scan.VerifyTask;
import app.scan.VersionTextUpdater;
import app.scan.WarningUpdateTask;

import types.CameraSide;
import types.CameraType;
import types.CardType;
import types.Region;
import types.DocumentType;
import types.FlowMode;
import types.Language;
import types.OrientationType;
import types.YesNo;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DialogHelper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the listener for every capture, guide and result fragment built in setupFragments.
 * Each fragment reports back through one of these interfaces, and the activity then picks the next
 * fragment and posts the background work.
 */
public class VnptIdentityActivity extends BaseActivity
        implements CardFrontFragment.ResultCallback,
        IdCardPreviewFragment.CaptureListener,
        PortraitFragment.PreviewListener,
        ScreenFragment.OptionListener,
        ResultFragment.ResultCallback,
        ActionListener,
        CaptureCallback,
        DocumentTabsFragment.ScanHost,
        app.scan.HelpFragment.HelpActionListener,
        ResultListener,
        FlowListener,
        ResultCallback,
        CameraStatusFragment.CameraListener,
        VideoGuideFragment.Host,
        HelpFragment.CloseListener {

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only when the
     * same code comes back.
     */
    private static final int REQUEST_PERMISSIONS = 20190;

    /**
     * Assigned in setupFragments. showFragment and swapFragmentPair fall back to the support
     * manager if it is still null.
     */
    public FragmentManager fragmentManager;
    /**
     * Serial worker created in setupViews. Every network call is posted to backgroundHandler on
     * its looper, so tasks run one after another in the order they were posted. It is stopped and
     * joined in onDestroy.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    /**
     * Copies of the captured images, owned by this activity. setDataResult adds a preview path
     * only for bitmaps that AppUtils.isBitmapInvalid does not reject.
     */
    public Bitmap frontBitmap;
    public Bitmap rearBitmap;
    public Bitmap portraitBitmap;
    /**
     * Completion flags for the four checks that isAllChecksDone requires. The workers set them on
     * failure as well as on success, so the flow can still finish after errors.
     */
    public boolean infoReady = false;
    public boolean compareDone = false;
    public boolean livenessDone = false;
    /**
     * True once a usable portrait or face scan has arrived. readCardInfo refreshes the result
     * screen only when this is set, because the OCR reply can come before or after the face.
     */
    public boolean faceCaptured = false;
    public boolean maskedFaceDone = false;
    public String[] requiredPermissions = {Manifest.permission.CAMERA};
    /**
     * Raw JSON replies from the API, kept as strings so setDataResult can pass them back
     * unchanged. They start empty, so a skipped call leaves an empty extra rather than null.
     */
    public String infoResult = "";
    public String compareResult = "";
    public String livenessResult = "";
    public String registerResult = "";
    /**
     * Identifiers returned by the upload calls. The checks posted after an upload and the result
     * Intent read them, so each upload must be posted before the checks that use its hash.
     */
    public String frontHash = "";
    public String rearHash = "";
    public String maskedFaceResult = "";
    public String portraitHash = "";
    public String nearPortraitHash = "";
    public String farPortraitHash = "";
    public String scan3dHash = "";
    public String cardFrontResult = "";
    public String cardRearResult = "";
    /**
     * Set by a worker that hits a timeout or an I/O failure. Once it is true, most later API calls
     * are skipped. setDataResult reports it as timeout and clears it.
     */
    public boolean networkError = false;
    /**
     * Card liveness result for each side. isCardValid needs both. For document types without a
     * rear capture, rearOk is preset to true.
     */
    public boolean frontOk = false;
    public boolean rearOk = false;
    /**
     * Raised by the front card check or by an IDG-00010003 OCR reply. parseValidationResult then
     * marks the card invalid.
     */
    public boolean hasCardError = false;
    /**
     * Collects the customer data and the pass flags. finishFlow reads its four pass flags to
     * decide canAddFace, and addFace receives the whole object.
     */
    public CustomerInfo verifyStatus = new CustomerInfo();
    /**
     * Set when the parsed document reports an expiry warning equal to yes, ignoring case.
     */
    public boolean documentWarning = false;
    /**
     * Starts true. It turns false only for the exact error text matched in readCardInfo.
     */
    public boolean validDocument = true;
    /**
     * Taken from the compare reply's version field. validationResult records it only when the
     * faces match.
     */
    public String matchScore = "";
    /**
     * Result of AppUtils.hasTampering on the OCR reply. The six image-quality flags below are
     * computed only when it is false.
     */
    public boolean noticeFlag = false;
    public boolean cardReadOk = false;
    public boolean hasCardInfo = false;
    public boolean cornerFlag = false;
    public boolean glareFlag = false;
    public boolean blurFlag = false;
    public boolean darkFlag = false;
    public boolean tiltFlag = false;
    /**
     * Set from AppUtils.hasBlackWhiteWarning whenever OCR returns IDG-00010003. updateResultViews
     * then posts LabelsUpdater.
     */
    public boolean checkLiveFlag = false;
    public boolean edgeFlag = false;
    /**
     * Computed in finishFlow from the four verifyStatus pass flags and returned as
     * CHECK_ALLOW_ADDFACE.
     */
    public boolean canAddFace = false;
    /**
     * Tells the next showFragment call to add the camera fragment back into camera_container
     * before swapping the UI fragment. showFragment clears it after use.
     */
    public boolean cameraReset = false;
    /**
     * Summary flags that setDataResult serializes with Gson into VALIDATION_RESULT.
     */
    public ValidationFlags validationResult = new ValidationFlags();
    /**
     * Identity-card id, name and birthday digits taken from OCR. showQrMatch compares them with
     * the fields of AppConfig.qrCodeResult.
     */
    public String cardNumber = "";
    public String cardName = "";
    public String cardQrData = "";

    /**
     * Runs on the worker thread. The finally block parses maskedFaceResult whether the call
     * succeeded, failed, or was skipped after an earlier network error. An empty reply parses to
     * null and leaves the mask flag as it was. maskedFaceDone is set on every path so that
     * isAllChecksDone can become true.
     */
    public static void checkMaskedFace(VnptIdentityActivity activity) {
        try {
            if (!activity.networkError) {
                activity.maskedFaceResult = VnptApi.checkFaceMask();
            }
            activity.maskedFaceDone = true;
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            activity.maskedFaceDone = true;
        } catch (IOException e) {
            e.printStackTrace();
            activity.maskedFaceDone = true;
        } catch (JSONException e) {
            e.printStackTrace();
            activity.maskedFaceDone = true;
        } finally {
            try {
                // The mask passes only when the message is IDG-00000000 and masked equals no. Any
                // other reply leaves isMaskPassed unchanged.
                ApiResponse<MaskInfo> botResponse = new Gson().fromJson(activity.maskedFaceResult,
                        new TypeToken<ApiResponse<MaskInfo>>() {
                        }.getType());
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                        && botResponse.getObject() != null && !AppUtils.isBlank(botResponse.getObject().getMasked())
                        && botResponse.getObject().getMasked().equals("no")) {
                    activity.verifyStatus.setMaskPassed(true);
                }
                // Both the screen and validationResult record checkMask combined with the pass
                // flag, not the pass flag alone.
                if (AppConfig.showResultScreen && AppConfig.validateOnline) {
                    activity.scanResultFragment.showMaskResult(AppConfig.checkMask && activity.verifyStatus.isMaskPassed());
                }
                activity.validationResult.setMaskedFace(AppConfig.checkMask && activity.verifyStatus.isMaskPassed());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            activity.maskedFaceDone = true;
        }
        // Each of the four checks ends with this test, so the check that completes last triggers
        // finishFlow. finishFlow moves its UI work to the main thread.
        if (activity.isAllChecksDone()) {
            activity.finishFlow();
        }
    }

    /**
     * Returns its argument so that callers can use it inline.
     */
    public static boolean setNetworkError(VnptIdentityActivity activity, boolean networkError) {
        activity.networkError = networkError;
        return networkError;
    }

    /**
     * Picks the endpoint by flow mode: STANDARD calls checkLiveness, ADVANCED calls
     * checkLiveness3d, and any other mode leaves livenessResult as it was. The call is made even
     * after an earlier network error. A null object inside an IDG-00000000 reply throws inside the
     * try and lands in the generic handler, which leaves all three locals false.
     */
    public static void checkLiveness(VnptIdentityActivity activity) {
        boolean livenessPassed = false;
        boolean eyeOpen = false;
        boolean faceSwapped = false;
        try {
            if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
                activity.livenessResult = VnptApi.checkLiveness();
            } else if (AppConfig.flowMode == FlowMode.ADVANCED.getValue()) {
                activity.livenessResult = VnptApi.checkLiveness3d();
            }
            ApiResponse<LivenessResult> botResponse = new Gson().fromJson(activity.livenessResult,
                    new TypeToken<ApiResponse<LivenessResult>>() {
                    }.getType());
            // Three separate tests read the liveness, eye-open and face-swapping fields of the
            // same reply. Each requires the message IDG-00000000.
            if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject().getLiveness().equals("success")) {
                livenessPassed = true;
            }
            if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject().getEyeOpen().equals("yes")) {
                eyeOpen = true;
            }
            if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject().isFaceSwapping()) {
                faceSwapped = true;
            }
            activity.livenessDone = true;
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
            activity.livenessDone = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.livenessDone = true;
        } finally {
            // verifyStatus needs all three results, but validationResult records the liveness
            // field alone. For example, liveness success, eyes open and face swapping true gives a
            // face-liveness flag of true in validationResult, while verifyStatus stays not passed.
            if (livenessPassed && eyeOpen && !faceSwapped) {
                activity.verifyStatus.setLivenessPassed(true);
            }
            if (AppConfig.showResultScreen) {
                // checkMaskedFace is posted before this task on the same serial queue.
                // isMaskPassed therefore already reflects the mask reply here, and a failed mask
                // shows failure colors instead of the liveness reply.
                if (AppConfig.checkMask && !activity.verifyStatus.isMaskPassed()) {
                    activity.resultFragment.showFailureColors();
                } else {
                    activity.resultFragment.showCheckResult(activity.livenessResult);
                }
                if (AppConfig.validateOnline) {
                    activity.scanResultFragment.showLivenessResult(activity.livenessResult, activity.hasCardError);
                }
            }
            activity.validationResult.setFaceLiveness(livenessPassed);
        }
        if (activity.isAllChecksDone()) {
            activity.finishFlow();
        }
    }

    /**
     * Static bridge that lets inner runnables call setDataResult.
     */
    public static void deliverResult(VnptIdentityActivity activity) {
        activity.setDataResult();
    }

    /**
     * Does nothing until readCardInfo has set infoReady. Each view change is wrapped in an updater
     * runnable and posted through the fragment's host activity. The update is skipped when that
     * host is null, so calling this from the delayed handler in postUiRefresh does not touch a
     * detached fragment.
     */
    public static void updateResultViews(VnptIdentityActivity activity) {
        if (activity.infoReady) {
            activity.resultFragment.showResult(activity.infoResult);
            if (AppConfig.validateOnline) {
                ScanResultFragment scanResult = activity.scanResultFragment;
                String info = activity.infoResult;
                try {
                    if (scanResult.getHostActivity() != null) {
                        scanResult.getHostActivity().runOnUiThread(new ResponseCheckTask(scanResult, info));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Quality details appear only when OCR succeeded. The six image flags appear only
                // when no tampering was flagged, which matches readCardInfo computing them only in
                // that case.
                if (activity.cardReadOk) {
                    if (scanResult.getHostActivity() != null) {
                        scanResult.getHostActivity().runOnUiThread(new StatusTextUpdater(scanResult, activity.documentWarning));
                    }
                    if (scanResult.getHostActivity() != null) {
                        scanResult.getHostActivity().runOnUiThread(new WarningUpdateTask(scanResult, activity.noticeFlag));
                    }
                    boolean cardValid = activity.isCardValid();
                    if (scanResult.getHostActivity() != null) {
                        scanResult.getHostActivity().runOnUiThread(new ResultTextUpdater(scanResult, cardValid));
                    }
                    if (!activity.noticeFlag) {
                        if (scanResult.getHostActivity() != null) {
                            scanResult.getHostActivity().runOnUiThread(new ResultFlagsUpdater(scanResult, activity.blurFlag,
                                    activity.darkFlag, activity.tiltFlag, activity.edgeFlag, activity.cornerFlag,
                                    activity.glareFlag));
                        }
                        if (scanResult.getHostActivity() != null) {
                            scanResult.getHostActivity().runOnUiThread(new ResultPanelUpdater(scanResult));
                        }
                    }
                }
                // The same-document-type result is shown only when readCardInfo recognized a card
                // reply, either a success or the mismatch error.
                if (activity.hasCardInfo) {
                    if (scanResult.getHostActivity() != null) {
                        scanResult.getHostActivity().runOnUiThread(new SameDocumentTypeUpdater(scanResult, activity.validDocument));
                    }
                }
                // The QR preview update applies only to identity cards with heightPx equal to
                // Region.CCGC and widthPx equal to YesNo.YES. The same widthPx and heightPx test
                // decides whether postUiRefresh calls showQrMatch.
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                        && AppConfig.heightPx == Region.CCGC.getValue()
                        && AppConfig.widthPx == YesNo.YES.getValue()) {
                    PreviewFragment preview = activity.previewFragment;
                    String info2 = activity.infoResult;
                    if (preview.getHostActivity() != null) {
                        preview.getHostActivity().runOnUiThread(new ResultUpdater(preview, info2));
                    }
                }
            }
            // Marks the card invalid when either side failed card liveness. It never sets the card
            // back to valid.
            if (!activity.isCardValid()) {
                activity.verifyStatus.setCardValid(false);
            }
            // checkLiveFlag is set only from IDG-00010003 OCR replies.
            if (activity.checkLiveFlag) {
                ResultFragment result = activity.resultFragment;
                if (result.getHostActivity() != null) {
                    result.getHostActivity().runOnUiThread(new LabelsUpdater(result));
                }
            }
        }
    }

    /**
     * When the result screen is enabled, posts the raw compare reply and the match score to
     * resultFragment. Both updaters are skipped if the fragment has no host activity.
     */
    public static void updateCompareViews(VnptIdentityActivity activity) {
        if (AppConfig.showResultScreen) {
            ResultFragment result = activity.resultFragment;
            String compare = activity.compareResult;
            if (result.getHostActivity() != null) {
                result.getHostActivity().runOnUiThread(new VerificationTask(result, compare));
            }
            String score = activity.matchScore;
            if (result.getHostActivity() != null) {
                result.getHostActivity().runOnUiThread(new VersionTextUpdater(result, score));
            }
        }
    }

    /**
     * Bridge so that runnables posted from onResult can run checkCardFront on the worker thread.
     */
    public static void checkCardFrontAsync(VnptIdentityActivity activity) {
        activity.checkCardFront();
    }

    // Check QR code result:
    public static void showQrMatch(VnptIdentityActivity activity) {
        // Compares AppConfig.qrCodeResult field by field with the OCR data. Field 0 is matched
        // against the id, field 2 against the name ignoring case, and field 3 against cardQrData,
        // and each comparison posts a pass or fail icon to the preview. For example,
        // 0123|x|Name|01021990|y against id 0123, name NAME and birthday 01/02/1990 gives three
        // matches.
        String[] qrData;
        int matched;
        // split takes a regular expression, so the pipe is escaped. Input with fewer than five
        // fields, any blank OCR value or a missing preview skips the field checks, and the status
        // color is then negative.
        if (!AppUtils.isBlank(activity.cardNumber) && !AppUtils.isBlank(activity.cardName)
                && !AppUtils.isBlank(activity.cardQrData) && activity.previewFragment != null
                && !AppUtils.isBlank(AppConfig.qrCodeResult)
                && (qrData = AppConfig.qrCodeResult.split("\\|")) != null && qrData.length > 4) {
            PreviewFragment preview = activity.previewFragment;
            if (qrData[0].trim().equals(activity.cardNumber)) {
                if (preview.getHostActivity() != null) {
                    preview.getHostActivity().runOnUiThread(new ImageUpdater(preview, true));
                }
                matched = 1;
            } else {
                if (preview.getHostActivity() != null) {
                    preview.getHostActivity().runOnUiThread(new ImageUpdater(preview, false));
                }
                matched = 0;
            }
            if (qrData[2].trim().equalsIgnoreCase(activity.cardName)) {
                matched++;
                if (preview.getHostActivity() != null) {
                    preview.getHostActivity().runOnUiThread(new SecondImageUpdater(preview, true));
                }
            } else {
                if (preview.getHostActivity() != null) {
                    preview.getHostActivity().runOnUiThread(new SecondImageUpdater(preview, false));
                }
            }
            if (qrData[3].trim().equals(activity.cardQrData)) {
                matched++;
                if (preview.getHostActivity() != null) {
                    preview.getHostActivity().runOnUiThread(new ImageResourceUpdater(preview, true));
                }
            } else {
                if (preview.getHostActivity() != null) {
                    preview.getHostActivity().runOnUiThread(new ImageResourceUpdater(preview, false));
                }
            }
        } else {
            matched = 0;
        }
        // matched ends between 0 and 3, and only all three matches produce the positive status
        // color. If resultFragment has no host activity, the method returns without posting
        // anything.
        ResultFragment result = activity.resultFragment;
        if (result != null) {
            if (matched == 3) {
                if (result.getHostActivity() == null) {
                    return;
                }
                result.getHostActivity().runOnUiThread(new StatusColorUpdater(result, true));
            } else {
                if (result.getHostActivity() == null) {
                    return;
                }
                result.getHostActivity().runOnUiThread(new StatusColorUpdater(result, false));
            }
        }
    }

    /**
     * Bridge so that runnables on the worker queue can run readCardInfo.
     */
    public static void readCardInfoAsync(VnptIdentityActivity activity) {
        activity.readCardInfo();
    }

    /**
     * Sends rearHash, written by the rear upload task posted just before this one on the same
     * queue. The call is skipped after a network error. The reply is not examined for token expiry
     * or card errors here.
     */
    public static void checkCardRear(VnptIdentityActivity activity) {
        try {
            if (!activity.networkError) {
                activity.cardRearResult = VnptApi.checkCardLiveness(activity.rearHash);
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // A blank reply, from a skipped or failed call, is not parsed, so rearOk stays false.
            // It becomes true only for IDG-00000000 with a liveness value and isFakeLiveness
            // false.
            if (!AppUtils.isBlank(activity.cardRearResult)) {
                ApiResponse<LivenessResult> botResponse = new Gson().fromJson(activity.cardRearResult,
                        new TypeToken<ApiResponse<LivenessResult>>() {
                        }.getType());
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                        && botResponse.getObject().getLiveness() != null && !botResponse.getObject().isFakeLiveness()) {
                    activity.rearOk = true;
                }
            }
        }
    }

    /**
     * Calls the face comparison unless a network error was already recorded. The parse below runs
     * either way, so after a skip it reads the previous compareResult, which starts empty and
     * parses to null. compareDone is set on every path so the flow can finish.
     */
    public static void compareFaces(VnptIdentityActivity activity) {
        boolean faceMatched = false;
        try {
            if (!activity.networkError) {
                activity.compareResult = VnptApi.compareFaces();
            }
            ApiResponse<StatusResponse> botResponse = new Gson().fromJson(activity.compareResult,
                    new TypeToken<ApiResponse<StatusResponse>>() {
                    }.getType());
            // The version field is kept as matchScore even when the faces do not match. Only the
            // finally block below copies it into validationResult on a match.
            if (botResponse != null && botResponse.getVersion() != null) {
                activity.matchScore = botResponse.getVersion();
            }
            // The reply is upper-cased before the comparison, so match and Match also count. A
            // null object in an IDG-00000000 reply throws and is logged by the generic handler.
            if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                    && botResponse.getObject().getMsg().toUpperCase().equals("MATCH")) {
                faceMatched = true;
            }
            activity.compareDone = true;
        } catch (SocketTimeoutException e) {
            activity.networkError = true;
            activity.compareDone = true;
        } catch (Exception e) {
            Log.e("IDG_VNPTIdentity", "Cannot compare -> " + e);
            activity.compareDone = true;
        } finally {
            if (faceMatched) {
                activity.verifyStatus.setFaceMatched(true);
                activity.validationResult.setMatchScore(activity.matchScore);
            }
        }
        if (activity.isAllChecksDone()) {
            activity.finishFlow();
        }
    }

    /**
     * Bridge so that worker tasks can request the posted UI refresh.
     */
    public static void requestUiRefresh(VnptIdentityActivity activity) {
        activity.postUiRefresh();
    }

    /**
     * Uploads the portrait and stores the returned hash both locally and in verifyStatus. The
     * upload is skipped after a network error. No done flag is set, so compareFaces, posted after
     * this task, relies on queue order rather than a flag.
     */
    public static void savePortraitHash(VnptIdentityActivity activity, Bitmap bitmap) {
        try {
            if (!activity.networkError) {
                String hash = activity.portraitHash = VnptApi.uploadPortrait(activity.getApplicationContext(), bitmap);
                activity.verifyStatus.setHashPortrait(hash);
            }
        } catch (InterruptedIOException e) {
            activity.networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridge for inner runnables. Some callers run it from the worker thread.
     */
    public static void showFragmentOf(VnptIdentityActivity activity, BaseFragment fragment) {
        activity.showFragment(fragment);
    }

    /**
     * Returns its argument so that finishFlow can set and test the flag in one step.
     */
    public static boolean setCanAddFace(VnptIdentityActivity activity, boolean canAddFace) {
        activity.canAddFace = canAddFace;
        return canAddFace;
    }

    /**
     * Checks the uploaded front image on the worker thread, using frontHash written by the upload
     * task posted before it. The call is skipped after a network error, and a blank reply leaves
     * frontOk false.
     */
    public final void checkCardFront() {
        try {
            if (!networkError) {
                cardFrontResult = VnptApi.checkCardLiveness(frontHash);
            }
        } catch (InterruptedIOException e) {
            networkError = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!AppUtils.isBlank(cardFrontResult)) {
                ApiResponse<LivenessResult> botResponse = new Gson().fromJson(cardFrontResult,
                        new TypeToken<ApiResponse<LivenessResult>>() {
                        }.getType());
                // With token checking on, an IDG-00000401 reply posts the unauthorized dialog to
                // the UI thread and returns from inside finally. frontOk and hasCardError are then
                // left as they were.
                if (AppConfig.checkTokenExpired && botResponse != null && botResponse.getMessage() != null
                        && botResponse.getMessage().equals("IDG-00000401")) {
                    String msg = getString(R.string.error_unauthorized);
                    DialogHelper.ErrorDialogTask task = new DialogHelper.ErrorDialogTask(this, msg);
                    runOnUiThread(task);
                    return;
                }
                // frontOk needs IDG-00000000, a liveness value and isFakeLiveness false. Face
                // swapping in a successful reply, or any IDG-00010003 message, raises hasCardError
                // instead.
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                        && botResponse.getObject().getLiveness() != null && !botResponse.getObject().isFakeLiveness()) {
                    frontOk = true;
                }
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000000")
                        && botResponse.getObject() != null && botResponse.getObject().isFaceSwapping()) {
                    hasCardError = true;
                }
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                    hasCardError = true;
                }
            }
        }
    }

    /**
     * Gate for finishFlow. The workers set all four flags, or the capture callbacks preset them
     * when a check is disabled.
     */
    public final boolean isAllChecksDone() {
        return infoReady && compareDone && livenessDone && maskedFaceDone;
    }

    /**
     * Both sides must pass card liveness. For passport and driver license rearOk is preset to
     * true, so only the front decides.
     */
    public boolean isCardValid() {
        boolean isValid = frontOk && rearOk;
        Log.d("IDG_VNPTIdentity", String.valueOf(isValid));
        return isValid;
    }

    /**
     * Picks the guide image for the document help fragment. documentType is switched on the raw
     * values 1 to 4, and an empty locale or any other locale keeps the Vietnamese identity-card
     * default. When selectDocument is set, the switch is skipped but the fragment is still built
     * with the default image.
     */
    public final void initTitle() {
        int title = R.drawable.guide_identity_card_vi;
        if (!AppConfig.selectDocument) {
            switch (AppConfig.documentType) {
                case 1:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        if (AppConfig.heightPx == Region.CCGC.getValue())
                            title = R.drawable.guide_ccgc_vi;
                        // The QR check runs after the CCGC check, so the QR guide wins when both
                        // conditions hold.
                        if (AppConfig.widthPx == YesNo.YES.getValue())
                            title = R.drawable.guide_qr_vi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        title = R.drawable.guide_identity_card_en;
                        if (AppConfig.heightPx == Region.CCGC.getValue())
                            title = R.drawable.guide_ccgc_en;
                        if (AppConfig.widthPx == YesNo.YES.getValue())
                            title = R.drawable.guide_qr_en;
                    }
                    break;
                case 2:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        title = R.drawable.guide_passport_vi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        title = R.drawable.guide_passport_en;
                    }
                    break;
                case 3:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        title = R.drawable.guide_military_vi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        title = R.drawable.guide_military_en;
                    }
                    break;
                case 4:
                    if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                        title = R.drawable.guide_driver_license_vi;
                    } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                        title = R.drawable.guide_driver_license_en;
                    }
                    break;
                default:
                    break;
            }
        }
        // subtitleState is the fragment shown first when showDialogSupport is on. It calls back
        // onHelpAction when the user moves on.
        subtitleState = app.scan.HelpFragment.newInstance(title);
        subtitleState.listener = this;
    }

    /**
     * Chooses the portrait guide by locale, falling back to the Vietnamese image, and wires the
     * guide's listener back to this activity.
     */
    public final void initCameraHint() {
        int hintTitle = R.drawable.guide_portrait_vi;
        if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
            hintTitle = R.drawable.guide_portrait_vi;
        } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
            hintTitle = R.drawable.guide_portrait_en;
        }
        portraitGuideFragment = PortraitGuideFragment.newInstance(hintTitle);
        portraitGuideFragment.listener = this;
    }

    /**
     * Creates every fragment of the flow once, before any is shown, and attaches this activity as
     * their listener. Later calls only swap these instances. Which portrait, camera and scanner
     * fragments exist depends on flowMode, AppUtils.isLollipopOrLater and AppUtils.supports3dScan.
     */
    public final void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The slide animations apply only to this initial transaction. The transactions built
        // later in showFragment set none.
        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);

        switchState = ScreenFragment.newInstance();
        switchState.optionListener = this;

        faceState = CardFrontFragment.newInstance();
        faceState.resultCallback = this;

        verifyState = IdCardPreviewFragment.newInstance();
        verifyState.resultListener = this;

        // STANDARD builds uploadState from PortraitFragment, and every other mode builds
        // faceScanFragment instead. Code that uses one of them must run under the matching mode.
        if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
            PortraitFragment portrait = PortraitFragment.newInstance();
            uploadState = portrait;
            portrait.listener = this;
            portrait.actionListener = this;
        } else {
            faceScanFragment = FaceScanFragment.newInstance();
            faceScanFragment.resultCallback = this;
        }

        resultFragment = ResultFragment.newInstance();
        resultFragment.listener = this;

        scanResultFragment = ScanResultFragment.newInstance();

        LivenessFragment.newInstance();

        guideFragment = GuideFragment.newInstance();
        guideFragment.controlListener = this;

        session = CameraStatusFragment.newInstance();
        session.cameraListener = this;

        previewFragment = PreviewFragment.newInstance();

        videoGuideFragment = VideoGuideFragment.newInstance();
        videoGuideFragment.host = this;

        helpFragment = HelpFragment.newInstance();
        helpFragment.listener = this;

        documentTabsFragment = DocumentTabsFragment.newInstance();
        documentTabsFragment.host = this;

        // Only one camera fragment is built: AutoScanFragment on Lollipop and later,
        // Camera1Fragment before. showFragment and setupFragments choose between them with the
        // same SDK test.
        if (AppUtils.isLollipopOrLater())
            imageState = new AutoScanFragment();
        else
            captureState = new Camera1Fragment();

        // supports3dScan decides which scanner the ADVANCED flow uses. swapFragments wires the
        // same listeners again whenever it builds a fresh instance.
        if (AppUtils.supports3dScan()) {
            CameraActivity scan3d = CameraActivity.newInstance();
            scan3dFragment = scan3d;
            scan3d.scanListener = this;
            scan3d.retryListener = this;
            scan3d.backListener = this;
        } else {
            GalviLixFragment galviLix = GalviLixFragment.newInstance();
            galviLixFragment = galviLix;
            galviLix.listener = this;
            galviLix.closeListener = this;
        }

        // These build portraitGuideFragment and subtitleState, which the transaction below and
        // showGalviLix may show.
        initCameraHint();
        initTitle();

        // Chooses the first screen. With selectDocument on, the document chooser is shown. With
        // showDialogSupport on, the guide is shown without a camera.
        if (!AppConfig.selectDocument) {
            if (AppConfig.showDialogSupport) {
                ft.add(R.id.ui_container, subtitleState, "UIFragment");
            } else {
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    // Identity cards that pass the widthPx and heightPx test start on the camera
                    // status screen. All other cases start the camera fragment together with the
                    // card-front UI.
                    if (AppConfig.widthPx == YesNo.YES.getValue() && AppConfig.heightPx == Region.CCGC.getValue()) {
                        ft.add(R.id.ui_container, session, "UIFragment");
                    } else {
                        if (!AppUtils.isLollipopOrLater()) {
                            ft.add(R.id.camera_container, captureState, "CameraFragment");
                        } else {
                            ft.add(R.id.camera_container, imageState, "CameraFragment");
                        }
                        ft.add(R.id.ui_container, faceState, "UIFragment");
                    }
                } else {
                    if (!AppUtils.isLollipopOrLater()) {
                        ft.add(R.id.camera_container, captureState, "CameraFragment");
                    } else {
                        ft.add(R.id.camera_container, imageState, "CameraFragment");
                    }
                    ft.add(R.id.ui_container, faceState, "UIFragment");
                }
            }
        } else
            ft.add(R.id.ui_container, switchState, "UIFragment");

        ft.commit();

        // extraInfo becomes the title in verifyStatus, which addFace later receives.
        if (!AppUtils.isBlank(AppConfig.extraInfo)) {
            verifyStatus.setTitle(AppConfig.extraInfo);
        }
    }

    /**
     * Called from a worker thread once every check is done, and all of its UI work is posted to
     * the main thread. When registration is enabled and allowed, addFace runs on a new thread. Its
     * finally block returns to the UI thread, so the loading dialog is hidden and the result goes
     * out whether addFace succeeds or fails.
     */
    public final void finishFlow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tab counter is refreshed only when both the online tabs and the result
                // screen are in use.
                if (AppConfig.validateOnline && AppConfig.showResultScreen)
                    VnptIdentityActivity.this.documentTabsFragment.updateCounter();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                // Example: card valid, faces matched and liveness passed but mask failed gives
                // false. addFace is then skipped, and the result is delivered directly or the
                // result screen stays.
                setCanAddFace(activity, activity.verifyStatus.isCardValid() && activity.verifyStatus.isFaceMatched()
                        && activity.verifyStatus.isLivenessPassed() && activity.verifyStatus.isMaskPassed());
                if (AppConfig.callAddFace && VnptIdentityActivity.this.canAddFace) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A network error recorded earlier skips registration and leaves
                                // registerResult empty. An I/O failure during the call sets the
                                // flag for the report.
                                if (!VnptIdentityActivity.this.networkError)
                                    VnptIdentityActivity.this.registerResult = VnptApi.addFace(VnptIdentityActivity.this.verifyStatus);
                            } catch (InterruptedIOException e) {
                                Log.d("IDG_VNPTIdentity", "timeout addFace");
                                setNetworkError(VnptIdentityActivity.this, true);
                                e.printStackTrace();
                            } catch (IOException e) {
                                setNetworkError(VnptIdentityActivity.this, true);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                VnptIdentityActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VnptIdentityActivity.this.hideLoadingDialog();
                                        // Without a result screen, the result is returned to the
                                        // caller at once. Otherwise the registration reply is
                                        // shown and the user finishes through onDone or back.
                                        if (!AppConfig.showResultScreen) {
                                            deliverResult(VnptIdentityActivity.this);
                                        } else {
                                            ResultFragment result = VnptIdentityActivity.this.resultFragment;
                                            String register = VnptIdentityActivity.this.registerResult;
                                            if (result.getHostActivity() != null) {
                                                result.getHostActivity().runOnUiThread(new VerifyTask(result, register));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    VnptIdentityActivity.this.hideLoadingDialog();
                    if (!AppConfig.showResultScreen) {
                        VnptIdentityActivity.this.setDataResult();
                    } else {
                        // The unknown-name update runs now and again one second later on the main
                        // looper.
                        VnptIdentityActivity.this.resultFragment.showUnknownName();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VnptIdentityActivity.this.resultFragment.showUnknownName();
                            }
                        }, 1000L);
                    }
                }
            }
        });
    }

    /**
     * Restarts the face scan after an empty or rejected scan. It removes the current scanner,
     * builds a fresh scanner and a fresh FaceScanFragment with their listeners, and shows
     * helpFragment. When that guide is closed, onClosed calls showNextFragment, which attaches the
     * new pair through swapFragmentPair.
     */
    public final void swapFragments() {
        if (AppUtils.supports3dScan())
            fragmentManager.beginTransaction().remove(scan3dFragment).commit();
        else
            fragmentManager.beginTransaction().remove(galviLixFragment).commit();

        if (AppUtils.supports3dScan()) {
            fragmentManager.beginTransaction().remove(scan3dFragment).commit();
            CameraActivity scan3d = CameraActivity.newInstance();
            scan3dFragment = scan3d;
            scan3d.scanListener = this;
            scan3d.retryListener = this;
            scan3d.backListener = this;
        } else {
            fragmentManager.beginTransaction().remove(galviLixFragment).commit();
            GalviLixFragment galviLix = GalviLixFragment.newInstance();
            galviLixFragment = galviLix;
            galviLix.listener = this;
            galviLix.closeListener = this;
        }
        FaceScanFragment faceScan = FaceScanFragment.newInstance();
        faceScanFragment = faceScan;
        faceScan.resultCallback = this;
        showFragment(helpFragment);
    }

    /**
     * Checks only the first entry of requiredPermissions for a rationale. With a rationale, a
     * dialog re-requests the permission on confirm or finishes the activity on cancel. Otherwise
     * the system request is made directly, and the answer arrives in onRequestPermissionsResult.
     */
    public final void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
            DialogHelper.showYesNoDialog(this, getResources().getString(R.string.noti_label),
                    getResources().getString(R.string.txt_message_permission_mic_all_call),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onCancel() {
                            VnptIdentityActivity.this.finish();
                        }

                        @Override
                        public void onConfirm() {
                            VnptIdentityActivity activity = VnptIdentityActivity.this;
                            ActivityCompat.requestPermissions(activity, activity.requiredPermissions, REQUEST_PERMISSIONS);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Called from readCardInfo's finally block only when OCR succeeded. It copies the OCR fields
     * and hashes into verifyStatus and lowers the card-valid flag for failed card liveness, card
     * errors, expiry warnings and low field confidence, but never raises it. An empty infoResult
     * returns early, before the document warning is written.
     */
    public final void parseValidationResult() {
        if (infoResult == null || infoResult.isEmpty()) {
            verifyStatus.setCardValid(false);
            return;
        }
        if (!isCardValid()) {
            verifyStatus.setCardValid(false);
        }
        if (hasCardError) {
            verifyStatus.setCardValid(false);
        }
        if (!noticeFlag) {
            verifyStatus.setCardValid(false);
        }
        // Two-sided documents get front and rear hashes. Passport and driver license get only the
        // front hash.
        DocumentHashes hashes = new DocumentHashes();
        Gson gson = new Gson();

        try {
            // Any exception while parsing, including a null object, is logged below. Fields read
            // before the failure stay in verifyStatus.
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                ApiResponse<IdCardInfo> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardInfo>>() {
                }.getType());
                IdCardInfo frontCardInfo = botResponse.getObject();
                verifyStatus.setIdNumber(frontCardInfo.getId());
                verifyStatus.setName(frontCardInfo.getName());
                verifyStatus.setBirthDay(frontCardInfo.getBirthDay());
                verifyStatus.setGender(frontCardInfo.getGender());
                verifyStatus.setAddress(frontCardInfo.getAddress());
                verifyStatus.setNationality(frontCardInfo.getNationality());
                verifyStatus.setHometown(frontCardInfo.getOriginLocation());
                hashes.setHashFront(frontHash);
                hashes.setHashRear(rearHash);
                // The portrait hash from the STANDARD capture is preferred. The far hash from the
                // face scan is used only when no STANDARD portrait was uploaded.
                if (!AppUtils.isBlank(portraitHash)) {
                    hashes.setHashPortrait(portraitHash);
                } else if (!AppUtils.isBlank(farPortraitHash)) {
                    hashes.setHashPortrait(farPortraitHash);
                }
                verifyStatus.setHashes(hashes);
                // The expiry field depends on the card type: CMT reads getExpireWarning, CCCD and
                // CCGC read getBackExpireWarning, and any other type is not checked.
                if (frontCardInfo.getType() == CardType.CMT.getValue()) {
                    String expireWarning = frontCardInfo.getExpireWarning();
                    if (!AppUtils.isBlank(expireWarning) && expireWarning.equalsIgnoreCase("yes")) {
                        verifyStatus.setCardValid(false);
                        documentWarning = true;
                    }
                } else if (frontCardInfo.getType() == CardType.CCCD.getValue()) {
                    String expireWarning = frontCardInfo.getBackExpireWarning();
                    if (!AppUtils.isBlank(expireWarning) && expireWarning.equalsIgnoreCase("yes")) {
                        verifyStatus.setCardValid(false);
                        documentWarning = true;
                    }
                } else if (frontCardInfo.getType() == CardType.CCGC.getValue()) {
                    String expireWarning = frontCardInfo.getBackExpireWarning();
                    if (!AppUtils.isBlank(expireWarning) && expireWarning.equalsIgnoreCase("yes")) {
                        verifyStatus.setCardValid(false);
                        documentWarning = true;
                    }
                }

                // The id probabilities parsed from the string are joined by the name, birthday,
                // origin and recent-location probabilities in the same list. One value that
                // AppUtils.allScoresAboveThreshold rejects invalidates the card.
                List<Float> result = AppUtils.parseFloatList(frontCardInfo.getIdProbs());
                result.add(frontCardInfo.getNameProb());
                result.add(Float.valueOf(frontCardInfo.getBirthDayProb()));
                result.add(frontCardInfo.getOriginLocationProb());
                result.add(frontCardInfo.getRecentLocationProb());

                if (!AppUtils.allScoresAboveThreshold(result)) {
                    verifyStatus.setCardValid(false);
                }
            } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                ApiResponse<IdCardInfo> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardInfo>>() {
                }.getType());
                IdCardInfo mca = botResponse.getObject();
                verifyStatus.setMilitaryNumber(mca.getId());
                verifyStatus.setName(mca.getName());
                verifyStatus.setBirthDay(mca.getBirthDay());
                verifyStatus.setGender(mca.getGender());
                verifyStatus.setAddress(mca.getAddress());
                verifyStatus.setNationality(mca.getNationality());
                verifyStatus.setHometown(mca.getOriginLocation());
                hashes.setHashFront(frontHash);
                hashes.setHashRear(rearHash);
                if (!AppUtils.isBlank(portraitHash)) {
                    hashes.setHashPortrait(portraitHash);
                } else if (!AppUtils.isBlank(farPortraitHash)) {
                    hashes.setHashPortrait(farPortraitHash);
                }
                verifyStatus.setHashes(hashes);
                String expireWarning = mca.getBackExpireWarning();
                if (!AppUtils.isBlank(expireWarning) && expireWarning.equalsIgnoreCase("yes")) {
                    verifyStatus.setCardValid(false);
                    documentWarning = true;
                }

                List<Float> result = AppUtils.parseFloatList(mca.getIdProbs());
                result.add(mca.getNameProb());

                if (!AppUtils.allScoresAboveThreshold(result)) {
                    verifyStatus.setCardValid(false);
                }
            } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                ApiResponse<PassportInfo> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportInfo>>() {
                }.getType());
                PassportInfo pp = botResponse.getObject();
                verifyStatus.setIdNumber(pp.getId());
                verifyStatus.setPassportNumber(pp.getPassportNumber());
                verifyStatus.setName(pp.getName());
                verifyStatus.setBirthDay(pp.getBirthDay());
                verifyStatus.setGender(pp.getGender());
                verifyStatus.setHometown(pp.getBirthPlace());
                verifyStatus.setNationality(pp.getNationality());
                verifyStatus.setAddress(pp.getBirthPlace());
                hashes.setHashFront(frontHash);
                verifyStatus.setHashes(hashes);

                String expireWarning = pp.getExpireWarning();
                if (!AppUtils.isBlank(expireWarning) && expireWarning.equalsIgnoreCase("yes")) {
                    verifyStatus.setCardValid(false);
                    documentWarning = true;
                }

                List<Float> result = AppUtils.parseFloatList(pp.getIdProbs());
                result.add(pp.getNameProb());
                result.add(Float.valueOf(pp.getBirthDayProb()));

                if (!AppUtils.allScoresAboveThreshold(result)) {
                    verifyStatus.setCardValid(false);
                }
            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                ApiResponse<FaceIdResult> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<FaceIdResult>>() {
                }.getType());
                FaceIdResult drl = botResponse.getObject();
                verifyStatus.setLicenseNumber(drl.getId());
                verifyStatus.setName(drl.getName());
                verifyStatus.setBirthDay(drl.getBirthDay());
                verifyStatus.setGender(drl.getGender());
                verifyStatus.setHometown(drl.getAddress());
                verifyStatus.setNationality(drl.getNationality());
                verifyStatus.setAddress(drl.getAddress());
                hashes.setHashFront(frontHash);
                verifyStatus.setHashes(hashes);
                String expireWarning = drl.getExpireWarning();
                if (!AppUtils.isBlank(expireWarning) && expireWarning.equalsIgnoreCase("yes")) {
                    verifyStatus.setCardValid(false);
                    documentWarning = true;
                }

                List<Float> result = AppUtils.parseFloatList(drl.getIdProbs());
                result.add(drl.getNameProb());
                result.add(Float.valueOf(drl.getBirthDayProb()));
                result.add(drl.getRecentLocationProb());

                if (!AppUtils.allScoresAboveThreshold(result)) {
                    verifyStatus.setCardValid(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        validationResult.setDocumentWarning(documentWarning);
    }

    /**
     * Builds the result Intent and finishes with RESULT_OK. The raw replies are always added, even
     * when empty. Hashes, images and QR data are added only when present, so callers must test for
     * missing extras.
     */
    @SuppressLint("NewApi")
    public final void setDataResult() {
        Log.d("IDG_VNPTIdentity", "setDataResult");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INFO_RESULT", infoResult);
        returnIntent.putExtra("COMPARE_RESULT", compareResult);
        returnIntent.putExtra("LIVENESS_RESULT", livenessResult);
        returnIntent.putExtra("REGISTER_RESULT", registerResult);
        returnIntent.putExtra("MASKED_FACE_RESULT", maskedFaceResult);
        returnIntent.putExtra("LIVENESS_CARD_FRONT_RESULT", cardFrontResult);
        returnIntent.putExtra("LIVENESS_CARD_REAR_RESULT", cardRearResult);
        // No connectivity takes precedence over a timeout. A timeout report also clears
        // networkError.
        if (!AppUtils.isNetworkConnected(this)) {
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkError) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
            networkError = false;
        }
        if (!AppUtils.isBitmapInvalid(frontBitmap)) {
            returnIntent.putExtra("FRONT_IMAGE", FileUtils.loadPreview(getApplicationContext(), "front_preview"));
            returnIntent.putExtra("HASH_FRONT", frontHash);
        }
        // Rear data is added only for identity and military cards.
        if ((AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) && !AppUtils.isBlank(rearHash)) {
            returnIntent.putExtra("HASH_REAR", rearHash);
        }
        if (!AppUtils.isBlank(portraitHash)) {
            returnIntent.putExtra("HASH_PORTRAIT", portraitHash);
        }
        if (!AppUtils.isBlank(nearPortraitHash)) {
            returnIntent.putExtra("HASH_NEAR_PORTRAIT", nearPortraitHash);
            returnIntent.putExtra("PORTRAIT_NEAR_IMAGE", FileUtils.loadPreview(getApplicationContext(), "near_portrait_preview"));
        }
        if (!AppUtils.isBlank(farPortraitHash)) {
            returnIntent.putExtra("HASH_FAR_PORTRAIT", farPortraitHash);
            returnIntent.putExtra("PORTRAIT_FAR_IMAGE", FileUtils.loadPreview(getApplicationContext(), "far_portrait_preview"));
        }
        // The 3D scan preview is read from a directory, and its key is spelled PORTRAIT__SCAN3D
        // with two underscores. Callers read it by that exact name.
        if (!AppUtils.isBlank(scan3dHash)) {
            returnIntent.putExtra("HASH_SCAN3D_PORTRAIT", scan3dHash);
            returnIntent.putExtra("PORTRAIT__SCAN3D", FileUtils.loadPreviewFromDir(getApplicationContext(), "3DFace_portrait", "3dobj"));
        }
        if ((AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) && !AppUtils.isBitmapInvalid(rearBitmap)) {
            returnIntent.putExtra("REAR_IMAGE", FileUtils.loadPreview(getApplicationContext(), "rear_preview"));
        }
        if (!AppUtils.isBitmapInvalid(portraitBitmap)) {
            returnIntent.putExtra("PORTRAIT_IMAGE", FileUtils.loadPreview(getApplicationContext(), "portrait_preview"));
        }
        // The document type is read from the global AppConfig, which onOptionSelected may have
        // changed during the flow.
        returnIntent.putExtra("DOCUMENT_TYPE", AppConfig.documentType);
        returnIntent.putExtra("CHECK_ALLOW_ADDFACE", canAddFace);
        // Gson serializes the whole summary object. The extra is left out only if serialization
        // yields a blank string.
        String validationJson = new Gson().toJson(validationResult);
        if (!AppUtils.isBlank(validationJson)) {
            returnIntent.putExtra("VALIDATION_RESULT", validationJson);
        }
        if (!AppUtils.isBlank(AppConfig.qrCodeResult)) {
            returnIntent.putExtra("QR_CODE_RESULT", AppConfig.qrCodeResult);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Shows the tabbed results when validateOnline is on and the single result screen otherwise.
     * After a delay of 1000 ms or 500 ms it fills them with the OCR, compare and, when the widthPx
     * and heightPx test passes, QR results. The updaters still skip fragments that have no host
     * activity.
     */
    public final void postUiRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.validateOnline) {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    showFragmentOf(activity, activity.documentTabsFragment);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateResultViews(VnptIdentityActivity.this);
                            updateCompareViews(VnptIdentityActivity.this);
                            if (AppConfig.widthPx == YesNo.YES.getValue() && AppConfig.heightPx == Region.CCGC.getValue()) {
                                showQrMatch(VnptIdentityActivity.this);
                            }
                        }
                    }, 1000L);
                } else {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    showFragmentOf(activity, activity.resultFragment);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateResultViews(VnptIdentityActivity.this);
                            updateCompareViews(VnptIdentityActivity.this);
                            if (AppConfig.widthPx == YesNo.YES.getValue() && AppConfig.heightPx == Region.CCGC.getValue()) {
                                showQrMatch(VnptIdentityActivity.this);
                            }
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Shows the face-step guide after document capture when showDialogSupport is on: the portrait
     * guide in STANDARD and the help fragment in ADVANCED. Other modes show nothing.
     */
    public final void showGalviLix() {
        BaseFragment next;
        if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
            next = portraitGuideFragment;
        } else {
            if (AppConfig.flowMode != FlowMode.ADVANCED.getValue()) {
                return;
            }
            next = helpFragment;
        }
        showFragment(next);
    }

    /**
     * Moves to the face step. On Lollipop and later, STANDARD sets the configured side on the
     * auto-scan camera and shows the portrait UI, and ADVANCED swaps the camera container to the
     * 3D or GalviLix scanner and the UI to faceScanFragment. Older systems use Camera1Fragment,
     * which is switched only when the front side is configured, and always pair GalviLix in
     * ADVANCED.
     */
    public final void showNextFragment() {
        if (AppUtils.isLollipopOrLater()) {
            if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
                imageState.setCameraSide(AppConfig.cameraSide);
                showFragment(uploadState);
            } else if (AppConfig.flowMode == FlowMode.ADVANCED.getValue()) {
                BaseFragment next;
                if (AppUtils.supports3dScan())
                    next = scan3dFragment;
                else
                    next = galviLixFragment;
                swapFragmentPair(next, faceScanFragment);
            }
        } else {
            if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
                if (AppConfig.cameraSide.intValue() == CameraSide.FRONT.getValue()) {
                    captureState.switchCamera();
                }
                showFragment(uploadState);
            } else if (AppConfig.flowMode == FlowMode.ADVANCED.getValue()) {
                swapFragmentPair(galviLixFragment, faceScanFragment);
            }
        }
    }

    // Reads the document by OCR and records the card checks for the validation result.
    public final void readCardInfo() {
        // Records that OCR succeeded. In the finally block it decides between parsing the reply in
        // parseValidationResult and marking the card invalid.
        boolean callFlash = false;
        try {
            // After a network error the call is skipped and infoResult keeps its earlier value,
            // which starts empty. That parses to null, so no success branch runs.
            // setCardValid(true) is the baseline that later checks only lower.
            if (!networkError) {
                infoResult = VnptApi.scanIdCard();
                verifyStatus.setCardValid(true);
            }
            Gson gson = new Gson();
            // With token checking on, an IDG-00000401 reply shows the unauthorized dialog and
            // returns. The finally block still runs, but infoReady is not set and the finishFlow
            // test at the end is skipped, so isAllChecksDone stays false.
            if (AppConfig.checkTokenExpired && !AppUtils.isBlank(infoResult)) {
                try {
                    ApiResponse<?> botResponse = gson.fromJson(infoResult, ApiResponse.class);
                    if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00000401")) {
                        DialogHelper.showHtmlDialog(this, getString(R.string.error_unauthorized));
                        return;
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
            String flagAvatar = null;
            // Identity and military cards share the IdCardInfo parse. Only identity cards record
            // the id, name and birthday for the QR comparison.
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                    || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                ApiResponse<IdCardInfo> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardInfo>>() {
                }.getType());
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getObject() != null
                        && botResponse.getMessage().equals("IDG-00000000")) {
                    hasCardInfo = true;
                    cardReadOk = true;
                    if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                        cardNumber = botResponse.getObject().getId();
                        cardName = botResponse.getObject().getName();
                        // The birthday parts are joined without separators, so 01/02/1990 becomes
                        // 01021990, the form showQrMatch compares with QR field 3. The digits are
                        // appended to cardQrData.
                        String[] dob = botResponse.getObject().getBirthDay() == null ? null : botResponse.getObject().getBirthDay().split("/");
                        if (dob != null) {
                            for (int i = 0; i < dob.length; i++) {
                                cardQrData = cardQrData + dob[i];
                            }
                        }
                    }
                    // A non-empty first warning message marks the card invalid.
                    if (botResponse.getObject().getWarningMsg() != null && !botResponse.getObject().getWarningMsg().isEmpty()) {
                        flagAvatar = botResponse.getObject().getWarningMsg().get(0);
                    }
                    if (flagAvatar != null && !flagAvatar.isEmpty()) {
                        verifyStatus.setCardValid(false);
                    }
                    callFlash = true;
                    // noticeFlag receives the tampering result. The six image-quality flags are
                    // computed only when it is false and otherwise keep their previous values.
                    if (!(noticeFlag = AppUtils.hasTampering(infoResult))) {
                        cornerFlag = AppUtils.hasCornerWarning(infoResult);
                        glareFlag = AppUtils.hasGlareWarning(infoResult);
                        blurFlag = AppUtils.hasBlurWarning(infoResult);
                        darkFlag = AppUtils.hasDarkWarning(infoResult);
                        tiltFlag = AppUtils.hasTiltWarning(infoResult);
                        edgeFlag = AppUtils.hasEdgeWarning(infoResult);
                    }
                    botResponse.getObject().getIssueDate();
                    botResponse.getObject().getOriginLocation();
                    botResponse.getObject().getAddress();
                } else if (botResponse != null && botResponse.getMessage() != null
                        && botResponse.getMessage().equals("IDG-00010003")
                        && botResponse.getErrors() != null && !botResponse.getErrors().isEmpty()
                        && botResponse.getErrors().get(0) != null
                        && ((String) botResponse.getErrors().get(0)).equalsIgnoreCase("Dau vao mat truoc va sau khong cung loai")) {
                    // This exact error text, ignoring case, as the first error of an IDG-00010003
                    // reply sets validDocument false and hasCardInfo true without raising
                    // hasCardError.
                    validDocument = false;
                    hasCardInfo = true;
                } else if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                    hasCardError = true;
                }
                // Any IDG-00010003 reply, whatever its errors, also updates checkLiveFlag from the
                // black-and-white warning check.
                if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                    checkLiveFlag = AppUtils.hasBlackWhiteWarning(infoResult);
                }
            } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                // Passport and driver-license parsing run in their own try block. A parse failure
                // there is logged and still reaches infoReady below.
                try {
                    ApiResponse<PassportInfo> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportInfo>>() {
                    }.getType());
                    if (botResponse != null && botResponse.getMessage() != null && botResponse.getObject() != null
                            && botResponse.getMessage().equals("IDG-00000000")) {
                        cardReadOk = true;
                        if (botResponse.getObject().getWarningMsg() != null && !botResponse.getObject().getWarningMsg().isEmpty()) {
                            flagAvatar = botResponse.getObject().getWarningMsg().get(0);
                        }
                        if (flagAvatar != null && !flagAvatar.isEmpty()) {
                            verifyStatus.setCardValid(false);
                        }
                        callFlash = true;
                        if (!(noticeFlag = AppUtils.hasTampering(infoResult))) {
                            cornerFlag = AppUtils.hasCornerWarning(infoResult);
                            glareFlag = AppUtils.hasGlareWarning(infoResult);
                            blurFlag = AppUtils.hasBlurWarning(infoResult);
                            darkFlag = AppUtils.hasDarkWarning(infoResult);
                            tiltFlag = AppUtils.hasTiltWarning(infoResult);
                            edgeFlag = AppUtils.hasEdgeWarning(infoResult);
                        }
                        botResponse.getObject().getBirthPlace();
                    } else if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                        hasCardError = true;
                    }
                    if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                        checkLiveFlag = AppUtils.hasBlackWhiteWarning(infoResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                try {
                    ApiResponse<FaceIdResult> botResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<FaceIdResult>>() {
                    }.getType());
                    if (botResponse != null && botResponse.getMessage() != null && botResponse.getObject() != null
                            && botResponse.getMessage().equals("IDG-00000000")) {
                        cardReadOk = true;
                        if (botResponse.getObject().getWarningMsg() != null && !botResponse.getObject().getWarningMsg().isEmpty()) {
                            flagAvatar = botResponse.getObject().getWarningMsg().get(0);
                        }
                        if (flagAvatar != null && !flagAvatar.isEmpty()) {
                            verifyStatus.setCardValid(false);
                        }
                        callFlash = true;
                        if (!(noticeFlag = AppUtils.hasTampering(infoResult))) {
                            cornerFlag = AppUtils.hasCornerWarning(infoResult);
                            glareFlag = AppUtils.hasGlareWarning(infoResult);
                            blurFlag = AppUtils.hasBlurWarning(infoResult);
                            darkFlag = AppUtils.hasDarkWarning(infoResult);
                            tiltFlag = AppUtils.hasTiltWarning(infoResult);
                            edgeFlag = AppUtils.hasEdgeWarning(infoResult);
                        }
                        botResponse.getObject().getAddress();
                    } else if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                        hasCardError = true;
                    }
                    if (botResponse != null && botResponse.getMessage() != null && botResponse.getMessage().equals("IDG-00010003")) {
                        checkLiveFlag = AppUtils.hasBlackWhiteWarning(infoResult);
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }
            // Reached on normal completion. Each catch below also sets infoReady, so a failed OCR
            // still lets the flow finish.
            infoReady = true;
        } catch (InterruptedIOException e) {
            networkError = true;
            infoReady = true;
            e.printStackTrace();
        } catch (JSONException ex) {
            infoReady = true;
            ex.printStackTrace();
        } catch (IOException e) {
            infoReady = true;
            e.printStackTrace();
        } catch (JsonParseException e) {
            infoReady = true;
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the token-expired return. Card liveness is copied into
            // validationResult here, so the front and rear checks must run before this task, which
            // the posting order in onResult and onCapture provides.
            if (callFlash) {
                parseValidationResult();
            } else {
                verifyStatus.setCardValid(false);
            }
            validationResult.setCardLiveness(rearOk && frontOk);
            validationResult.setTampering(noticeFlag);
            // If the face was captured first, the result screen is refreshed now that OCR data
            // exists. Otherwise the refresh task posted by the face callback does it.
            if (faceCaptured && AppConfig.showResultScreen) {
                postUiRefresh();
            }
            // sameDocumentType is written only when a card reply was recognized. documentChecked
            // and ocrSuccess are always written.
            if (hasCardInfo) {
                validationResult.setSameDocumentType(validDocument);
            }
            validationResult.setDocumentChecked(hasCardInfo);
            validationResult.setOcrSuccess(cardReadOk);
        }
        if (isAllChecksDone()) {
            finishFlow();
        }
    }

    /**
     * Leaves the document guide. Identity cards that pass the widthPx and heightPx test go to the
     * camera status screen. Other documents set cameraReset, so showFragment adds the camera back
     * before showing the card-front UI.
     */
    @Override
    public void onHelpAction() {
        BaseFragment next;
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() && AppConfig.widthPx == YesNo.YES.getValue()
                && AppConfig.heightPx == Region.CCGC.getValue()) {
            next = session;
        } else {
            cameraReset = true;
            next = faceState;
        }
        showFragment(next);
    }

    /**
     * Chooses the camera to switch by AppConfig.cameraApi rather than by SDK level. Any other
     * value does nothing.
     */
    @Override
    public void onAction() {
        if (AppConfig.cameraApi == CameraType.CAMERA1.getValue()) {
            captureState.switchCamera();
        } else if (AppConfig.cameraApi == CameraType.CAMERA2.getValue()) {
            imageState.switchCamera();
        }
    }

    /**
     * Skipping moves on to the face step in the same way as a finished document capture.
     */
    @Override
    public void onSkip() {
        showNextFragment();
    }

    /**
     * Forwards the mode to faceScanFragment, which setupFragments builds only outside STANDARD
     * mode.
     */
    @Override
    public void onModeChange(int mode) {
        faceScanFragment.setMode(mode);
    }

    /**
     * Restarts document capture: cameraReset re-adds the camera, and the card-front UI is shown.
     */
    @Override
    public void onCameraRetry() {
        cameraReset = true;
        showFragment(faceState);
    }

    /**
     * Passes the tracking status straight to faceScanFragment.
     */
    @Override
    public void onFaceTracked(Utils.FaceStatus data) {
        faceScanFragment.showStatus(data);
    }

    /**
     * STANDARD returns to the portrait guide and ADVANCED to the face-scan UI. Other modes do
     * nothing.
     */
    @Override
    public void onRetry() {
        BaseFragment next;
        if (AppConfig.flowMode == FlowMode.STANDARD.getValue()) {
            next = portraitGuideFragment;
        } else {
            if (AppConfig.flowMode != FlowMode.ADVANCED.getValue()) {
                return;
            }
            next = faceScanFragment;
        }
        showFragment(next);
    }

    /**
     * Any message from this callback restarts the face scan through swapFragments.
     */
    @Override
    public void onResult(String message) {
        swapFragments();
    }

    /**
     * Handles a finished face scan. All three strings must be non-blank, otherwise faceCaptured is
     * cleared and the scan restarts. When liveness3d or checkMask is off, the matching check is
     * marked done and passed at once, because no task will set it later.
     */
    @Override
    public void onResult(String ppProcessData, String farImageBase64, String nearImage) {
        if (!AppUtils.isBlank(ppProcessData) && !AppUtils.isBlank(farImageBase64) && !AppUtils.isBlank(nearImage)) {
            faceCaptured = true;
            if (!AppConfig.liveness3d) {
                livenessDone = true;
                verifyStatus.setLivenessPassed(true);
            }
            if (!AppConfig.checkMask) {
                maskedFaceDone = true;
                verifyStatus.setMaskPassed(true);
            }
            showLoadingDialog();
            // Six tasks are posted to the serial worker in this order: upload, optional early
            // result screen, compare, refresh, mask check, liveness check. Each task sees the
            // fields written by the tasks before it.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        VnptIdentityActivity activity = VnptIdentityActivity.this;
                        if (!activity.networkError) {
                            // The three uploads store their hashes both here and in VnptApi's
                            // static fields, and the far portrait hash becomes the customer's
                            // portrait hash. Any IOException, including a timeout, sets
                            // networkError so that the following calls are skipped.
                            activity.nearPortraitHash = VnptApi.nearImage = VnptApi.uploadFile(nearImage, "near_portrait");
                            VnptIdentityActivity.this.farPortraitHash = VnptApi.farImage = VnptApi.uploadFile(farImageBase64, "far_portrait");
                            VnptIdentityActivity.this.scan3dHash = VnptApi.scan3dData = VnptApi.uploadFile(ppProcessData, "3d_portrait");
                            VnptIdentityActivity.this.verifyStatus.setHashPortrait(VnptIdentityActivity.this.farPortraitHash);
                        }
                    } catch (IOException e) {
                        setNetworkError(VnptIdentityActivity.this, true);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The result screen is shown early only when no mask or liveness check is
                    // pending. Here showFragmentOf runs on the worker thread.
                    if (AppConfig.showResultScreen && !AppConfig.checkMask && !AppConfig.liveness3d) {
                        VnptIdentityActivity activity = VnptIdentityActivity.this;
                        showFragmentOf(activity, AppConfig.validateOnline ? activity.documentTabsFragment : activity.resultFragment);
                    }
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    compareFaces(VnptIdentityActivity.this);
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showResultScreen) {
                        requestUiRefresh(VnptIdentityActivity.this);
                    }
                }
            });
            // The mask check is posted before liveness, so checkLiveness sees the mask outcome
            // when it chooses failure colors.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.checkMask) {
                        checkMaskedFace(VnptIdentityActivity.this);
                    }
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.liveness3d) {
                        checkLiveness(VnptIdentityActivity.this);
                    }
                }
            });
        } else {
            faceCaptured = false;
            swapFragments();
        }
    }

    /**
     * Handles the captured rear side. autoRotate chooses between the full image and the warped
     * crop, and the chosen one is copied so this activity owns it. The three posted tasks run in
     * order: upload to rearHash, the rear card check that reads that hash, and OCR, which records
     * the outcome of both card checks.
     */
    @Override
    public void onCapture(Bitmap original, Bitmap warped) {
        if (AppUtils.anyBitmapInvalid(original, warped)) {
            return;
        }
        rearBitmap = AppConfig.autoRotate ? original.copy(Bitmap.Config.ARGB_8888, false) : warped.copy(Bitmap.Config.ARGB_8888, false);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                Bitmap rear = activity.rearBitmap;
                try {
                    if (!activity.networkError) {
                        activity.rearHash = VnptApi.processRear(activity.getApplicationContext(), rear);
                    }
                } catch (InterruptedIOException e) {
                    activity.networkError = true;
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // With card liveness checking off, the rear side counts as passed without a call.
                if (AppConfig.checkLivenessCard)
                    checkCardRear(VnptIdentityActivity.this);
                else
                    VnptIdentityActivity.this.rearOk = true;
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                readCardInfoAsync(VnptIdentityActivity.this);
            }
        });
        // With showDialogSupport on, a guide is shown before the face capture. Otherwise the
        // capture opens directly.
        if (AppConfig.showDialogSupport) {
            showGalviLix();
        } else {
            showNextFragment();
        }
    }

    /**
     * Handles the portrait captured by the PortraitFragment step. The input is copied and then
     * recycled, so callers must not reuse it. The posted tasks follow the same order as the
     * face-scan path, and the compare runs after the portrait upload.
     */
    @Override
    public void onCapture(Bitmap portrait, Bitmap originalPortrait, Bitmap afterPortrait) {
        if (AppUtils.isBitmapInvalid(portrait)) {
            return;
        }
        Bitmap portraitBitmapNew = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        faceCaptured = true;
        showLoadingDialog();
        // Liveness is marked done and passed at once when the current mode has it off:
        // livenessStandard false in STANDARD, livenessAdvanced false in ADVANCED.
        if (AppConfig.flowMode == FlowMode.STANDARD.getValue() ? !AppConfig.livenessStandard
                : AppConfig.flowMode == FlowMode.ADVANCED.getValue() && !AppConfig.livenessAdvanced) {
            livenessDone = true;
            verifyStatus.setLivenessPassed(true);
        }
        if (!AppConfig.checkMask) {
            maskedFaceDone = true;
            verifyStatus.setMaskPassed(true);
        }
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                savePortraitHash(VnptIdentityActivity.this, portraitBitmapNew);
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showResultScreen && !AppConfig.checkMask && !AppConfig.liveness3d) {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    showFragmentOf(activity, AppConfig.validateOnline ? activity.documentTabsFragment : activity.resultFragment);
                }
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                compareFaces(VnptIdentityActivity.this);
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showResultScreen)
                    requestUiRefresh(VnptIdentityActivity.this);
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkMask) {
                    checkMaskedFace(VnptIdentityActivity.this);
                }
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // This is the reverse of the earlier test, so under STANDARD or ADVANCED liveness
                // is either preset as done or checked here, never both.
                if (AppConfig.flowMode == FlowMode.STANDARD.getValue() ? AppConfig.livenessStandard
                        : AppConfig.flowMode == FlowMode.ADVANCED.getValue() && AppConfig.livenessAdvanced) {
                    checkLiveness(VnptIdentityActivity.this);
                }
            }
        });
        // Reloads the displayed portrait from the stored preview path, decoded on the main thread.
        portraitBitmap = BitmapFactory.decodeFile(FileUtils.loadPreview(getApplicationContext(), "portrait_preview"));
    }

    /**
     * Closing help moves on to the face step through showNextFragment.
     */
    @Override
    public void onClosed() {
        showNextFragment();
    }

    /**
     * Hands the collected results back to the caller and finishes.
     */
    @Override
    public void onDone() {
        setDataResult();
    }

    /**
     * The chosen option overwrites the global AppConfig.documentType, which later steps read. The
     * guide image follows the same locale rules as initTitle, and a fresh guide fragment replaces
     * subtitleState. An unrecognized option keeps the current type and the default image.
     */
    @Override
    public void onOptionSelected(int option) {
        int title = R.drawable.guide_identity_card_vi;
        if (option == DocumentType.IDENTITY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                if (AppConfig.heightPx == Region.CCGC.getValue())
                    title = R.drawable.guide_ccgc_vi;
                if (AppConfig.widthPx == YesNo.YES.getValue())
                    title = R.drawable.guide_qr_vi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                title = R.drawable.guide_identity_card_en;
                if (AppConfig.heightPx == Region.CCGC.getValue())
                    title = R.drawable.guide_ccgc_en;
                if (AppConfig.widthPx == YesNo.YES.getValue())
                    title = R.drawable.guide_qr_en;
            }
        } else if (option == DocumentType.PASSPORT.getValue()) {
            AppConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                title = R.drawable.guide_passport_vi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                title = R.drawable.guide_passport_en;
            }
        } else if (option == DocumentType.MILITARY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                title = R.drawable.guide_military_vi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                title = R.drawable.guide_military_en;
            }
        } else if (option == DocumentType.DRIVER_LICENSE.getValue()) {
            AppConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.VIETNAMESE.getValue())) {
                title = R.drawable.guide_driver_license_vi;
            } else if (!AppUtils.isBlank(AppConfig.locale) && AppConfig.locale.equals(Language.ENGLISH.getValue())) {
                title = R.drawable.guide_driver_license_en;
            }
        }
        app.scan.HelpFragment guide = app.scan.HelpFragment.newInstance(title);
        subtitleState = guide;
        guide.listener = this;
        showFragment(guide);
        // Passport and driver license preset rearOk, because no rear image is captured for them.
        if (AppConfig.documentType == DocumentType.PASSPORT.getValue() || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            rearOk = true;
        }
    }

    /**
     * Handles the captured front side. The chosen image is copied before front is recycled. The
     * upload runs even after a network error, and the front card check posted next reads the hash
     * it sets.
     */
    @Override
    public void onResult(Bitmap front, Bitmap cropped) {
        if (AppUtils.anyBitmapInvalid(front, cropped)) {
            return;
        }
        frontBitmap = AppConfig.autoRotate ? front.copy(Bitmap.Config.ARGB_8888, false) : cropped.copy(Bitmap.Config.ARGB_8888, false);
        front.recycle();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                Bitmap frontImage = activity.frontBitmap;
                try {
                    activity.frontHash = VnptApi.processFront(activity.getApplicationContext(), frontImage);
                } catch (InterruptedIOException e) {
                    activity.networkError = true;
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // With card liveness checking off, the front side counts as passed without a call.
                if (AppConfig.checkLivenessCard)
                    checkCardFrontAsync(VnptIdentityActivity.this);
                else
                    VnptIdentityActivity.this.frontOk = true;
            }
        });

        // Two-sided types continue to the rear capture. Passport and driver license post OCR right
        // away and move on to the face step.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            showFragment(verifyState);
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue() || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    readCardInfoAsync(VnptIdentityActivity.this);
                }
            });
            if (AppConfig.showDialogSupport)
                showGalviLix();
            else
                showNextFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // On the result screen, back delivers the collected results instead of asking for
        // confirmation.
        if (BaseFragment.cameraState == OrientationType.RESULT.getValue()) {
            setDataResult();
            return;
        }
        AlertDialog.Builder dialog;
        // Lollipop and later use the Material alert theme. Both branches build the same dialog,
        // where yes finishes without a result and no just closes it.
        if (AppUtils.isLollipopOrLater())
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.exit_warning)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VnptIdentityActivity.this.finish();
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

    /**
     * quitSafely, available from API 18, lets tasks already posted finish, while quit drops them.
     * join then blocks the main thread until the worker's current task, possibly a network call,
     * returns.
     */
    @Override
    public void onDestroy() {
        Log.d("IDG_VNPTIdentity", "onDestroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            backgroundThread.quitSafely();
        } else {
            backgroundThread.quit();
        }
        try {
            backgroundThread.join();
            // The fields are cleared only when join completes without interruption.
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Handles only REQUEST_PERMISSIONS. The denied entries are collected, and when none are denied
     * nothing happens and the flow continues. If a rationale may be shown, confirming re-requests
     * the permissions. Otherwise confirming opens this app's settings page and finishes, and
     * cancelling finishes in both cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<>();
                int deniedCount = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        perms.put(permissions[i], grantResults[i]);
                        deniedCount++;
                    }
                }
                if (deniedCount != 0) {
                    // Only the first denied permission decides which dialog is shown.
                    for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey());
                        if (showRationale) {
                            DialogHelper.showYesNoDialog(this, getResources().getString(R.string.noti_label),
                                    getResources().getString(R.string.txt_message_permission_mic_all_call),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            VnptIdentityActivity.this.finish();
                                        }

                                        @Override
                                        public void onConfirm() {
                                            ActivityCompat.requestPermissions(VnptIdentityActivity.this, permissions, REQUEST_PERMISSIONS);
                                        }
                                    });
                        } else {
                            DialogHelper.showYesNoDialog(this, getResources().getString(R.string.noti_label),
                                    getResources().getString(R.string.txt_message_permission_mic_main),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            VnptIdentityActivity.this.finish();
                                        }

                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", VnptIdentityActivity.this.getPackageName(), null));
                                            VnptIdentityActivity.this.startActivity(intent);
                                            VnptIdentityActivity.this.finish();
                                        }
                                    });
                        }
                        return;
                    }
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every transaction targets camera_container and ui_container, so this layout must provide
     * both.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * A missing camera permission triggers the request, but setup continues without waiting for
     * the answer. Document types without a rear capture preset rearOk here, and
     * VnptApi.resetImages runs before the worker thread is started.
     */
    @Override
    public void setupViews() {
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        setupFragments();
        if (AppConfig.documentType == DocumentType.PASSPORT.getValue() || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue())
            rearOk = true;
        VnptApi.resetImages();
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Swaps the UI container, replacing when a fragment tagged UIFragment exists and adding
     * otherwise, so every UI fragment must use that tag. When cameraReset is set, the camera
     * fragment for this SDK level is added back in the same transaction and the flag is cleared.
     */
    public final void showFragment(BaseFragment next) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment currentState = fragmentManager.findFragmentByTag("UIFragment");
        if (cameraReset) {
            if (AppUtils.isLollipopOrLater())
                ft.add(R.id.camera_container, imageState, "CameraFragment");
            else
                ft.add(R.id.camera_container, captureState, "CameraFragment");
            cameraReset = false;
        }
        if (currentState != null)
            ft.replace(R.id.ui_container, next, "UIFragment");
        else
            ft.add(R.id.ui_container, next, "UIFragment");
        ft.commit();
    }

    /**
     * Changes both containers in one commit. The CameraFragment and UIFragment tags decide replace
     * versus add, and the ADVANCED face step uses this to attach a scanner and its UI together.
     */
    public final void swapFragmentPair(BaseFragment camera, BaseFragment ui) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment cameraState = fragmentManager.findFragmentByTag("CameraFragment");
        Fragment currentState = fragmentManager.findFragmentByTag("UIFragment");
        if (cameraState != null)
            ft.replace(R.id.camera_container, camera, "CameraFragment");
        else
            ft.add(R.id.camera_container, camera, "CameraFragment");

        if (currentState != null)
            ft.replace(R.id.ui_container, ui, "UIFragment");
        else
            ft.add(R.id.ui_container, ui, "UIFragment");
        ft.commit();
    }
}
