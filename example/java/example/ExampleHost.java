/*
 * Drives four SDK activities in turn inside one Robolectric test, using the helpers inherited from
 * SdkTestSupport. Each activity is launched with a host intent and extras, then stepped through
 * with clicks and captured photos, and the extras of its result are printed. The runs must stay in
 * this order: the HASH_FRONT value from the first result becomes HASH_IMAGE_COMPARE for the last
 * launch.
 */
package example;

import android.app.Activity;
import android.content.Intent;

import com.telviren.idg.sdk.SdkTestSupport;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import types.DocumentType;
import types.FlowMode;
import types.Region;
import types.YesNo;
import res.R;

/**
 * An example host app, run under Robolectric: it starts the eKYC stand-in, launches each SDK activity with
 * the extras a host passes, hands the camera its pictures, clicks through the screens as a user would and
 * prints each returned Intent's extras. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost extends SdkTestSupport {

    /**
     * All four jobs share one test method so that the front hash can pass from the first run to
     * the last.
     */
    @Test
    public void runEveryJob() throws Exception {
        VnptFrontActivity front = launch(VnptFrontActivity.class, hostIntent(VnptFrontActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("CHECK_LIVENESS_CARD", true));
        click(front, R.id.close_button_layout);
        // The capture flag is false for every 320x470 and 300x470 card picture and true only for
        // the 480x800 face pictures, each capture followed by a click on the given view.
        capture(front, photo(320, 470), false, R.id.confirm_layout);
        // print returns the result Intent so its HASH_FRONT string can be kept; it is null when
        // the result has no such extra.
        String frontHash = print(front).getStringExtra("HASH_FRONT");

        VnptOcrActivity ocr = launch(VnptOcrActivity.class, hostIntent(VnptOcrActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("CHECK_LIVENESS_CARD", true)
                .putExtra("ENABLE_SCAN_QR_CCGC", YesNo.YES.getValue()).putExtra("TYPE_IDENTITY", Region.CCGC.getValue()));
        click(ocr, R.id.close_button_layout);
        // The QR text goes straight into the activity's session decoder, and settle() lets the
        // work that decoding posts run before the next capture.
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
        capture(identity, photo(480, 800), true, R.id.capture_layout);
        print(identity);

        // The compare run takes frontHash from the first run, so moving this block earlier would
        // leave the hash unset.
        VnptPortraitActivity portrait = launch(VnptPortraitActivity.class, hostIntent(VnptPortraitActivity.class,
                DocumentType.IDENTITY_CARD.getValue()).putExtra("COMPARE_FLOW", true)
                .putExtra("HASH_IMAGE_COMPARE", frontHash).putExtra("CHECK_MASKED_FACE", true)
                .putExtra("LIVENESS_STANDARD", true));
        click(portrait, R.id.guide_close_button);
        capture(portrait, photo(480, 800), true, R.id.capture_layout);
        print(portrait);
    }

    /**
     * Takes the activity's returned result Intent, prints a header line and then each extra as key
     * = value, and returns the Intent for the caller.
     */
    private Intent print(Activity activity) {
        Intent result = returned(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + " returned RESULT_OK");
        // Copying the keys into a TreeSet prints them in sorted order, so the output is the same
        // from run to run.
        for (String key : new java.util.TreeSet<>(result.getExtras().keySet())) {
            System.out.println("   " + key + " = " + result.getExtras().get(key));
        }
        return result;
    }
}
