package startup;

import android.util.Log;

import java.util.Arrays;

import api.VnptApi;
import app.host.BaseActivity;
import app.util.AppConfig;

// First step of every SDK activity: clear what the previous run left in the static state
public final class Bootstrap {

    public static void initialize() {
        AppConfig.qrCodeResult = "";
        AppConfig.frameCount = 0;
        AppConfig.logPrefix = "";
        AppConfig.logBuffer.setLength(0);
        VnptApi.resetImages();
        Arrays.fill(BaseActivity.intBuffer, 0);
        Arrays.fill(BaseActivity.doubleBuffer, 0);
        Log.d("IDG_Bootstrap", "Run state cleared");
    }
}
