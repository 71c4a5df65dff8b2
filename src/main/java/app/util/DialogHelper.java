package app.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import res.R;

public final class DialogHelper {

    public interface DialogCallback {
        void onCancel();

        void onConfirm();
    }

    // Posted to the UI thread when a background request finds the access token rejected
    public static class ErrorDialogTask implements Runnable {
        public final Activity activity;
        public final String message;

        public ErrorDialogTask(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            showHtmlDialog(activity, message);
        }
    }

    public static void showYesNoDialog(Activity activity, String title, String message, final DialogCallback callback) {
        confirmDialog(activity, message, R.string.yes, callback)
                .setTitle(title)
                .setNegativeButton(R.string.no, (dialog, which) -> callback.onCancel())
                .show();
    }

    // Outcome of a check: the close button confirms, the retake button (when a retry is allowed) cancels
    public static void showResultDialog(Activity activity, boolean success, boolean retry, String message, final DialogCallback callback) {
        AlertDialog.Builder builder = confirmDialog(activity, message, R.string.close, callback)
                .setTitle(success ? R.string.util_result_success : R.string.util_result_failure);
        if (retry) {
            builder.setNegativeButton(R.string.retake, (dialog, which) -> callback.onCancel());
        }
        builder.show();
    }

    // The card check found no card in the capture: tell how to frame it (called from the capture thread)
    public static void showHelpDialog(final Activity activity) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.util_help_title)
                .setMessage(R.string.util_help_message)
                .setPositiveButton(R.string.util_ok, null)
                .show());
    }

    // A message that ends the flow: OK closes the activity
    public static void showHtmlDialog(final Activity activity, final String message) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.noti_label)
                .setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setCancelable(false)
                .setPositiveButton(R.string.util_ok, (dialog, which) -> activity.finish())
                .show());
    }

    // A dialog that only its buttons close (a button click dismisses it); the positive button confirms
    private static AlertDialog.Builder confirmDialog(Activity activity, String message, int positive, final DialogCallback callback) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> callback.onConfirm());
    }
}
