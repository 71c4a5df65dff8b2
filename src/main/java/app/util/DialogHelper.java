package app.util;

import android.app.Activity;
import android.content.DialogInterface;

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
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                })
                .show();
    }

    // Outcome of a check: the close button confirms, the retake button (when a retry is allowed) cancels
    public static void showResultDialog(Activity activity, boolean success, boolean retry, String message, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(success ? R.string.util_result_success : R.string.util_result_failure)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                });
        if (retry) {
            builder.setNegativeButton(R.string.retake, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callback.onCancel();
                }
            });
        }
        builder.show();
    }

    // The card check found no card in the capture: tell how to frame it (called from the capture thread)
    public static void showHelpDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.util_help_title)
                        .setMessage(R.string.util_help_message)
                        .setPositiveButton(R.string.util_ok, null)
                        .show();
            }
        });
    }

    // A message that ends the flow: OK closes the activity
    public static void showHtmlDialog(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.noti_label)
                        .setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                        .setCancelable(false)
                        .setPositiveButton(R.string.util_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }
}
