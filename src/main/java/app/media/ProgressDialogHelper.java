/*
 * Shows one application-wide progress dialog built in code: an indeterminate spinner beside a
 * black 20sp message. The dialog lives in a static field, so showProgress and dismissProgress act
 * on whichever dialog was created last, whatever the caller.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public abstract class ProgressDialogHelper {
    private static AlertDialog dialog;

    public static void dismissProgress() {
        // The reference is cleared only while the dialog is showing. A dialog closed some other
        // way stays stored and stops showProgress from creating a new one.
        if (isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public static void showProgress(Context context, String title, String message) {

        // While a dialog object exists, even one no longer showing, later calls change nothing,
        // including the title and message.
        if (dialog == null) {
            LinearLayout.LayoutParams params = null;

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(30, 30, 30, 30);
            layout.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            layout.setLayoutParams(params);

            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            progress.setPadding(0, 0, 30, 0);
            progress.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            TextView tvText = new TextView(context);
            tvText.setText(message);
            tvText.setTextColor(Color.BLACK);
            tvText.setTextSize(20);
            tvText.setLayoutParams(params);

            layout.addView(progress);
            layout.addView(tvText);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(layout);

            dialog = builder.create();

            if (title != null)
                dialog.setTitle(title);

            // This overrides the builder's setCancelable(true). Back presses and outside taps do
            // not close the dialog, and only dismissProgress does.
            dialog.setCancelable(false);

            dialog.show();

            // Set after show() so that the wrap-content size replaces the window's default width,
            // shrinking the dialog to fit the spinner and text.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }
}
