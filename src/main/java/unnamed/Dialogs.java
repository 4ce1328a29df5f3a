package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's simple dialogs. Each returns null when the activity is closing.
 */
public final class Dialogs {

    /** Result of an input dialog: ok is true for the positive button, value is the text entered. */
    public interface InputListener {
        void onResult(boolean ok, String value);
    }

    private Dialogs() {
    }

    private static boolean isClosing(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    public static Dialog createMessageDialog(Context context, String title, String message, String okText,
                                             DialogInterface.OnClickListener onOk) {
        if (isClosing(context)) {
            return null;
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, onOk)
                .create();
    }

    /**
     * A dialog with one text field. In edit mode the field starts with value (may be null) and
     * can be changed; otherwise it shows value read-only under the subtitle.
     */
    public static Dialog createInputDialog(Context context, String title, String subtitle, String hint, String value,
                                           boolean editMode, boolean cancelable, String okText, String cancelText,
                                           InputListener listener) {
        if (isClosing(context)) {
            return null;
        }
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        if (subtitle != null) {
            TextView subtitleView = new TextView(context);
            subtitleView.setText(subtitle);
            layout.addView(subtitleView);
        }
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        if (value != null) {
            input.setText(value);
        }
        input.setEnabled(editMode);
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setCancelable(cancelable)
                .setPositiveButton(okText, (d, which) -> {
                    if (listener != null) {
                        listener.onResult(true, input.getText().toString().trim());
                    }
                })
                .setNegativeButton(cancelText, (d, which) -> {
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /** An indeterminate progress dialog. */
    public static Dialog createProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        if (isClosing(context)) {
            return null;
        }
        return DialogBuilder.createProgressDialog(context, cancelable, cancelOnTouchOutside);
    }
    /**
     * Explains, before the system asks, which permissions the app needs and why. OK closes the
     * dialog and runs onOk; the dialog can't be cancelled otherwise.
     */
    public static Dialog showPermissionsInfo(Activity activity, Runnable onOk) {
        if (isClosing(activity)) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(cz.lannelor.dashcamtravel.R.string.permissionsInfoTitle)
                .setMessage(cz.lannelor.dashcamtravel.R.string.permissionsInfoMessage)
                .setCancelable(false)
                .setPositiveButton(cz.lannelor.dashcamtravel.R.string.ok, (d, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
