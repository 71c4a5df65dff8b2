/*
 * Common helpers that the scanning fragments inherit. Clicks are logged into AppConfig's log
 * buffer, and errors show a dialog that ends the process. Repeated taps are filtered by a
 * one-second guard. The window brightness can be raised and then handed back to the system. A new
 * toast replaces the previous one. State is per instance except cameraState, which is static and
 * shared.
 */
package app.scan;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.host.BaseActivity;
import app.util.AppConfig;
import res.IdRes;
import res.LayoutRes;
import types.EventType;
import types.OrientationType;

public class BaseFragment extends Fragment {

    /**
     * Static, so one value is shared by every fragment. IdCardPreviewFragment sets it to REAR in
     * bindViews.
     */
    public static int cameraState = OrientationType.INIT.getValue();

    //增加调试日志
    public void logClick(View v) {
        if (getActivity() == null) {
            return;
        }

        // Each entry is the prefix, a millisecond timestamp, the click event value and the view's
        // resource entry name, joined by underscores and ended with a newline. A view whose id has
        // no resource entry makes getResourceEntryName throw.
        AppConfig.logBuffer.append(AppConfig.logPrefix + "_" + System.currentTimeMillis() + "_" + EventType.ON_CLICK.getValue() + "_" + getActivity().getResources().getResourceEntryName(v.getId()) + "\n");
    }

    public void showErrorDialog(String msg) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(LayoutRes.showErrorToast, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            dialog.setCanceledOnTouchOutside(false);

            if (dialog.getWindow() != null) {
                // A color of 0 is fully transparent, so only the inflated layout's own background
                // shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }

            dialog.show();

            TextView messageText = dialogView.findViewById(IdRes.errorMessageText);
            Button okButton = dialogView.findViewById(IdRes.okButton);

            // From API 24, flags turn div and list-item boundaries into line breaks. Older
            // versions use the single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                messageText.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
            } else {
                messageText.setText(Html.fromHtml(msg));
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismissal is followed by System.exit(0), so confirming an error ends the
                    // whole process rather than returning to the screen.
                    System.exit(0);
                }
            });
        }
    }

    //防止重复点击

    public long lastClickTime = 0;

    public boolean isDoubleClick() {
        boolean isDouble = false;
        try {
            long currentTime = SystemClock.elapsedRealtime();

            // lastClickTime moves only on an accepted click. With an accepted click at 5000 ms, a
            // tap at 5600 is rejected and one at 6100 is accepted.
            if (currentTime - lastClickTime < 1000) {
                isDouble = true;
                Log.d("IDG_BaseActivity", "double click");
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDouble;
    }


    public BaseActivity getHostActivity() {
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }

        // Null when the fragment is detached or hosted by another activity type, so callers check
        // before use.
        return null;
    }

    public int savedBrightness = 0;

    public void raiseBrightness() {

        if (getActivity() == null) {
            return;
        }
        int brightValue = 0;
        try {
            if (getActivity() != null) {
                // Reads the system brightness setting. If the setting is missing, the value stays
                // 0.
                brightValue = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        savedBrightness = brightValue;

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Window override of 204/255, which is 0.8 of full brightness, for this window only.
        lp.screenBrightness = 204.0f / 255.0f;
        getActivity().getWindow().setAttributes(lp);

    }

    public void restoreBrightness() {

        if (getActivity() == null) {
            return;
        }

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE drops the window override so the system setting applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getActivity().getWindow().setAttributes(lp);

    }


    //显示新的toast之前先关闭之前的toast
    public Toast toast;

    public void showToast(String str) {
        // Cancelling the old toast first keeps rapid calls from queuing messages one after
        // another.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

}
