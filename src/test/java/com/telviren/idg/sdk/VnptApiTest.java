/*
 * Calls each static api.VnptApi method directly against the EkycStubServer, then checks the
 * request it sent and parses the answer it returns. configure only launches VnptPortraitActivity
 * with a host Intent, and the calls that follow rely on the settings that launch leaves behind.
 * Uploads fill static fields such as frontImage and rearImage that later calls put in their
 * bodies, so each test uploads before it calls OCR, compare or liveness. sent checks the last
 * recorded request's path, challenge code and credentials and returns its JSON body. parse reads
 * an answer with Gson, using the TypeToken a presenter provides.
 */
package com.telviren.idg.sdk;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import api.VnptApi;
import app.host.FrontPresenter;
import app.host.OcrPresenterB;
import app.host.PortraitPresenterA;
import app.host.PortraitPresenterB;
import app.host.PortraitPresenterC;
import ekyc.EkycStubServer;
import files.FileUtils;
import kyc.result.ApiResponse;
import kyc.result.CustomerInfo;
import kyc.result.IdCardInfo;
import kyc.result.LivenessResult;
import kyc.result.MaskInfo;
import kyc.result.StatusResponse;
import res.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each api.VnptApi call, configured by a host's Intent, reaches the stand-in and its answer is parsed as the SDK does. */
@RunWith(RobolectricTestRunner.class)
public class VnptApiTest extends SdkTestSupport {
    /**
     * The access token, token id and token key from hostIntent, plus the ANDROID_ID set in
     * SdkTestSupport, joined by '|' as the server records credentials.
     */
    private static final String TOKENS = "bearer test-access-token|test-token-id|test-token-key|a1b2c3d4e5f60708";

    @Test
    public void uploadSendsTheSavedImageAndKeepsItsHash() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        // processFront saves the picture as the front preview, uploads it and returns the hash the
        // server gave it.
        String hash = VnptApi.processFront(app, photo(640, 400));
        // The server's bytes must equal the saved preview file, so the upload sends that file as
        // saved, not a new encoding.
        assertArrayEquals(Files.readAllBytes(Paths.get(FileUtils.loadPreview(app, "front"))), server.files.get(hash));
        assertEquals(hash, VnptApi.frontImage);
        // Unlike the calls checked by sent, the upload line has a space right after the path, so
        // it carries no challenge_code query.
        assertTrue(last(server.requests).startsWith("POST /file-service/v1/addFile "));
        assertEquals(TOKENS, last(server.credentials));
    }

    @Test
    public void ocrOfTheFront() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        VnptApi.processFront(app, photo(640, 400));
        // OcrPresenterB, built with null, only supplies the TypeToken for an IdCardInfo answer
        // here.
        ApiResponse<IdCardInfo> answer = parse(VnptApi.ocrFront(-1), new OcrPresenterB(null));
        assertEquals(VnptApi.frontImage, sent("/ai/v1/ocr/id/front").getString("img_front"));
        assertEquals("001099012345", answer.getObject().getId());
    }

    @Test
    public void ocrOfBothSidesOfAMilitaryCard() throws Exception {
        // Document type 3 is the military card, whose OCR answer carries the id QD123456.
        configure(hostIntent(VnptPortraitActivity.class, 3));
        VnptApi.processFront(app, photo(640, 400));
        VnptApi.processRear(app, photo(600, 380));
        // scanIdCard sends both stored hashes, so both uploads must come before it.
        ApiResponse<IdCardInfo> answer = parse(VnptApi.scanIdCard(), new OcrPresenterB(null));
        JSONObject body = sent("/ai/v1/ocr/id");
        assertEquals(VnptApi.frontImage, body.getString("img_front"));
        assertEquals(VnptApi.rearImage, body.getString("img_back"));
        assertEquals("QD123456", answer.getObject().getId());
    }

    @Test
    public void cardLiveness() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        String front = VnptApi.processFront(app, photo(640, 400));
        // FrontPresenter supplies the TypeToken for a LivenessResult answer.
        ApiResponse<LivenessResult> answer = parse(VnptApi.checkCardLiveness(front), new FrontPresenter(null));
        assertEquals(front, sent("/ai/v1/card/liveness").getString("img"));
        assertEquals("success", answer.getObject().getLiveness());
    }

    @Test
    public void compareOfTheFrontWithThePortrait() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        String front = VnptApi.processFront(app, photo(640, 400));
        String portrait = VnptApi.uploadPortrait(app, photo(480, 640));
        // No HASH_IMAGE_COMPARE was given, so the compare call uses the front hash uploaded just
        // before as img_front.
        ApiResponse<StatusResponse> answer = parse(VnptApi.compareFaces(), new PortraitPresenterA(null));
        JSONObject body = sent("/ai/v1/face/compare");
        assertEquals(front, body.getString("img_front"));
        assertEquals(portrait, body.getString("img_face"));
        assertEquals("MATCH", answer.getObject().getMsg());
    }

    @Test
    public void faceLivenessAndLiveness3d() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        String portrait = VnptApi.uploadPortrait(app, photo(480, 640));
        // The parse runs before sent because sent reads only the last request, so each check must
        // follow its own call.
        assertEquals("success", parse(VnptApi.checkLiveness(), new PortraitPresenterC(null)).getObject().getLiveness());
        assertEquals(portrait, sent("/ai/v1/face/liveness").getString("img"));
        // farImage is set by hand from the saved portrait preview, uploaded again under the name
        // far_portrait, for the 3D check to send as far_img.
        String far = VnptApi.farImage = VnptApi.uploadFile(FileUtils.loadPreview(app, "portrait"), "far_portrait");
        assertEquals("yes", parse(VnptApi.checkLiveness3d(), new PortraitPresenterC(null)).getObject().getEyeOpen());
        assertEquals(far, sent("/ai/v1/face/liveness-3d").getString("far_img"));
    }

    @Test
    public void maskCheck() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        String portrait = VnptApi.uploadPortrait(app, photo(480, 640));
        ApiResponse<MaskInfo> answer = parse(VnptApi.checkFaceMask(), new PortraitPresenterB(null));
        assertEquals(portrait, sent("/ai/v1/face/mask").getString("img"));
        assertEquals("no", answer.getObject().getMasked());
    }

    @Test
    public void verifyFaceSendsTheHostsCustomerId() throws Exception {
        // VERIFY_ID and ID_TYPE from the Intent reach the verify body as id_card and id_type.
        configure(hostIntent(VnptPortraitActivity.class, 1).putExtra("VERIFY_FACE_FLOW", true)
                .putExtra("VERIFY_ID", "001099012345").putExtra("ID_TYPE", "CCCD"));
        String portrait = VnptApi.uploadPortrait(app, photo(480, 640));
        ApiResponse<StatusResponse> answer = parse(VnptApi.verifyFace(), new PortraitPresenterA(null));
        JSONObject body = sent("/face-service/face/verify");
        assertEquals(portrait, body.getString("img"));
        assertEquals("001099012345", body.getString("id_card"));
        assertEquals("CCCD", body.getString("id_type"));
        assertEquals("MATCH", answer.getObject().getMsg());
    }

    @Test
    public void addFaceSendsTheCustomerInformation() throws Exception {
        configure(hostIntent(VnptPortraitActivity.class, 1));
        CustomerInfo customer = new CustomerInfo();
        customer.cardId = "001099012345";
        customer.fullname = "NGUYEN VAN AN";
        // No presenter covers this answer, so an anonymous TypeToken subclass keeps the generic
        // type for Gson.
        ApiResponse<StatusResponse> answer = parse(VnptApi.addFace(customer), new TypeToken<ApiResponse<StatusResponse>>() {
        });
        assertEquals(customer.toJson().toString(), sent("/face-service/face/add").getJSONObject("customer_information").toString());
        assertEquals("ADDED", answer.getObject().getMsg());
    }

    @Test
    public void missingTokenIsAnErrorWithTheDefaultMessage() throws Exception {
        // An empty TOKEN_KEY makes the server answer TOKEN_ERROR with no object. getErrorMessage
        // maps that code to the default error text.
        configure(hostIntent(VnptPortraitActivity.class, 1).putExtra("TOKEN_KEY", ""));
        ApiResponse<MaskInfo> answer = parse(VnptApi.checkFaceMask(), new PortraitPresenterB(null));
        assertEquals(EkycStubServer.TOKEN_ERROR, answer.getMessage());
        assertNull(answer.getObject());
        assertEquals(app.getString(R.string.default_error_message), VnptApi.getErrorMessage(app, answer.getMessage()));
    }

    @Test
    public void unknownCardHashIsAnErrorWithTheKnownMessage() throws Exception {
        // A well-formed 64-hex-digit hash the server never stored makes compare answer
        // UNKNOWN_HASH, which maps to the known error text.
        configure(hostIntent(VnptPortraitActivity.class, 1).putExtra("HASH_IMAGE_COMPARE", "ab".repeat(32)));
        VnptApi.uploadPortrait(app, photo(480, 640));
        ApiResponse<StatusResponse> answer = parse(VnptApi.compareFaces(), new PortraitPresenterA(null));
        assertEquals("ab".repeat(32), sent("/ai/v1/face/compare").getString("img_front"));
        assertEquals(EkycStubServer.UNKNOWN_HASH, answer.getMessage());
        assertEquals(app.getString(R.string.known_error_message), VnptApi.getErrorMessage(app, answer.getMessage()));
    }

    @Test
    public void differentServerUrlsAreUsedCallByCall() throws Exception {
        EkycStubServer other = new EkycStubServer().start();
        try {
            // Each row holds the Intent extra naming a URL, the path that URL ends in, and the
            // call that should use it. Uploads come first so frontImage is set for the rows after.
            Object[][] calls = {
                    {"URL_UPLOAD_IMAGE", "/file-service/v1/addFile", (Callable<String>) () -> VnptApi.processFront(app, photo(640, 400))},
                    {"URL_OCR_FRONT", "/ai/v1/ocr/id/front", (Callable<String>) () -> VnptApi.ocrFront(-1)},
                    {"URL_OCR", "/ai/v1/ocr/id", (Callable<String>) VnptApi::scanIdCard},
                    {"URL_LIVENESS_CARD", "/ai/v1/card/liveness", (Callable<String>) () -> VnptApi.checkCardLiveness(VnptApi.frontImage)},
                    {"URL_COMPARE", "/ai/v1/face/compare", (Callable<String>) VnptApi::compareFaces},
                    {"URL_LIVENESS", "/ai/v1/face/liveness", (Callable<String>) VnptApi::checkLiveness},
                    {"URL_LIVENESS", "/ai/v1/face/liveness", (Callable<String>) VnptApi::checkLiveness3d},
                    {"URL_CHECK_MASKED_FACE", "/ai/v1/face/mask", (Callable<String>) VnptApi::checkFaceMask},
                    {"URL_VERIFY_FACE", "/face-service/face/verify", (Callable<String>) VnptApi::verifyFace},
                    {"URL_ADD_FACE", "/face-service/face/add", (Callable<String>) () -> VnptApi.addFace(new CustomerInfo())}};
            // USE_DIFFERENT_SERVER makes the per-call URL extras take the place of
            // CHANGE_BASE_URL.
            Intent intent = hostIntent(VnptPortraitActivity.class, 1).putExtra("USE_DIFFERENT_SERVER", true);
            for (Object[] call : calls) {
                // Every URL points at the second server with its own path. The URL_LIVENESS key is
                // written twice with the same value.
                intent.putExtra((String) call[0], other.baseUrl() + call[1]);
            }
            configure(intent);
            for (Object[] call : calls) {
                String answer = ((Callable<?>) call[2]).call().toString();
                // The upload answers with a 64-digit hex hash and the other calls with JSON
                // containing OK. The row's key and the answer form the failure text.
                assertTrue(call[0] + " " + answer, answer.matches("[0-9a-f]{64}") || answer.contains(EkycStubServer.OK));
                assertEquals(call[1], last(other.requests).split("[ ?]")[1]);
            }
            // The default server got no request at all, so no call fell back to CHANGE_BASE_URL.
            assertTrue(server.requests.isEmpty());
        } finally {
            // The second server is stopped even when an assertion fails, since stopHost only stops
            // the default one.
            other.stop();
        }
    }

    private void configure(Intent intent) {
        launch(VnptPortraitActivity.class, intent);
    }

    /** The body of the last request, which went to path with the challenge code and the host's tokens. */
    private JSONObject sent(String path) throws Exception {
        String request = last(server.requests);
        assertTrue(request, request.startsWith("POST " + path + "?challenge_code=11111 "));
        assertEquals(TOKENS, last(server.credentials));
        // indexOf from index 5 skips the space after "POST" and finds the one after the query. For
        // "POST /ai/v1/face/mask?challenge_code=11111 {...}" the rest is the JSON body.
        return new JSONObject(request.substring(request.indexOf(' ', 5) + 1));
    }

    private static String last(List<String> list) {
        // An empty list throws IndexOutOfBoundsException, which fails the test when nothing was
        // recorded.
        return list.get(list.size() - 1);
    }

    private static <T> ApiResponse<T> parse(String json, TypeToken<ApiResponse<T>> type) {
        ApiResponse<T> response = new Gson().fromJson(json, type.getType());
        // A null message means the JSON did not have the ApiResponse shape. The raw JSON is the
        // failure text.
        assertTrue(json, response.getMessage() != null);
        return response;
    }
}
