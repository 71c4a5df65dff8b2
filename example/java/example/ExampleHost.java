package example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telviren.idg.sdk.SdkTestSupport;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.host.BaseActivity;
import types.DocumentType;
import types.FlowMode;
import types.Region;
import res.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example host app, run under Robolectric: it starts the eKYC stand-in, launches each SDK activity with
 * the extras a host passes, hands the camera its pictures, clicks through the screens as a user would and
 * prints each returned Intent's extras. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost extends SdkTestSupport {

    @Test
    public void runEveryJob() throws Exception {
        VnptFrontActivity front = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("CHECK_LIVENESS_CARD", true));
        click(front, R.id.close_button_layout);
        capture(front, photo(320, 470), false, R.id.confirm_layout);
        String frontHash = print(front).getStringExtra("HASH_FRONT");

        VnptOcrActivity ocr = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("CHECK_LIVENESS_CARD", true)
                .putExtra("ENABLE_SCAN_QR_CCGC", 1).putExtra("TYPE_IDENTITY", Region.CCGC.getValue()));
        click(ocr, R.id.close_button_layout);
        ocr.session.decode(qrCode("001099012345|123456789|NGUYEN VAN AN|01021990|Nam|Cau Giay, Ha Noi|10052021"));
        settle();
        capture(ocr, photo(320, 470), false, R.id.confirm_layout);
        capture(ocr, photo(300, 470), false, R.id.capture_button_layout);
        print(ocr);

        VnptIdentityActivity identity = launch(VnptIdentityActivity.class, hostIntent(VnptIdentityActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("VERSION_SDK", FlowMode.STANDARD.getValue())
                .putExtra("CHECK_LIVENESS_CARD", true).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_STANDARD", true).putExtra("CALL_ADD_FACE", true));
        click(identity, R.id.close_button_layout);
        capture(identity, photo(320, 470), false, R.id.confirm_layout);
        capture(identity, photo(300, 470), false, R.id.capture_button_layout);
        click(identity, R.id.guide_close_button);
        server.delayMillis = 300;
        capture(identity, photo(480, 800), true, R.id.capture_layout);
        print(identity);
        server.delayMillis = 0;

        VnptPortraitActivity portrait = launch(VnptPortraitActivity.class, hostIntent(VnptPortraitActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("COMPARE_FLOW", true)
                .putExtra("HASH_IMAGE_COMPARE", frontHash).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_STANDARD", true));
        click(portrait, R.id.guide_close_button);
        capture(portrait, photo(480, 800), true, R.id.capture_layout);
        print(portrait);
    }

    /** The camera hands over its picture, then the user confirms the preview. */
    private void capture(BaseActivity activity, Bitmap picture, boolean portrait, int confirm) {
        activity.imageState.onPictureTaken(picture, portrait);
        settle();
        click(activity, confirm);
    }

    private Intent print(Activity activity) {
        waitUntil(activity.getClass().getSimpleName() + " to return", activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("== " + activity.getClass().getSimpleName() + " returned "
                + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        Bundle extras = result == null ? new Bundle() : result.getExtras();
        for (String key : new java.util.TreeSet<>(extras.keySet())) {
            System.out.println("   " + key + " = " + extras.get(key));
        }
        return result;
    }

    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }
}
