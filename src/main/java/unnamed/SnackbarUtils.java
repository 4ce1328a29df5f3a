package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows the app's snackbars.
 */
public final class SnackbarUtils {

    private SnackbarUtils() {
    }

    /**
     * Shows {@code message} on {@code view} for {@code duration}, with an action button labelled
     * {@code actionRes} that dismisses the snackbar and then runs {@code action} (may be null).
     * Returns the snackbar shown, or null when the activity is closing.
     */
    public static Snackbar showWithAction(View view, Activity activity, String message, int actionRes,
                                          SnackbarDuration duration, Runnable action) {
        if (view == null || activity == null || activity.isFinishing()) {
            return null;
        }
        final Snackbar snackbar = Snackbar.make(view, message, duration.getDuration());
        snackbar.setAction(actionRes, v -> {
            snackbar.dismiss();
            if (action != null) {
                action.run();
            }
        });
        snackbar.show();
        return snackbar;
    }

    /**
     * Shows the message at the bottom of the activity's content for the duration. dismissOnTap:
     * a tap on the snackbar closes it; multiLine: the text may take up to five lines. An activity
     * of the app keeps it as its current snackbar (BaseActivity.dismissSnackBar closes it). Null
     * when the activity is closing.
     */
    public static Snackbar showMessage(Activity activity, String message, SnackbarDuration duration,
                                       boolean dismissOnTap, boolean multiLine) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View view = activity.findViewById(android.R.id.content);
        if (view == null) {
            return null;
        }
        final Snackbar snackbar = Snackbar.make(view, message, duration.getDuration());
        if (multiLine) {
            android.widget.TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                text.setMaxLines(5);
            }
        }
        if (dismissOnTap) {
            snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity<?>) activity).dismissSnackBar();
            ((BaseActivity<?>) activity).snackBar = snackbar;
        }
        snackbar.show();
        return snackbar;
    }

    /**
     * As showMessage, with an action button labelled actionRes that closes the snackbar and then
     * runs action (may be null).
     */
    public static Snackbar showWithAction(Activity activity, String message, int actionRes,
                                          SnackbarDuration duration, boolean dismissOnTap,
                                          boolean multiLine, Runnable action) {
        final Snackbar snackbar = showMessage(activity, message, duration, dismissOnTap, multiLine);
        if (snackbar != null && actionRes != 0) {
            snackbar.setAction(actionRes, v -> {
                snackbar.dismiss();
                if (action != null) {
                    action.run();
                }
            });
        }
        return snackbar;
    }

    /** Shows a snackbar another screen handed over. */
    public static Snackbar show(SnackbarConfig config, Activity activity) {
        return showWithAction(activity, config.text, config.actionRes, config.duration,
                config.dismissOnTap, true, null);
    }

    /**
     * As showWithAction on the fragment's activity; a settings page keeps the snackbar as its
     * current one (BaseSettingsFragment.dismissSnackbar closes it).
     */
    public static Snackbar showWithAction(Fragment fragment, String message, int actionRes,
                                          SnackbarDuration duration, boolean dismissOnTap,
                                          boolean multiLine, Runnable action) {
        final Snackbar snackbar = showWithAction(fragment.getActivity(), message, actionRes, duration,
                dismissOnTap, multiLine, action);
        if (fragment instanceof BaseSettingsFragment) {
            ((BaseSettingsFragment) fragment).snackbar = snackbar;
        }
        return snackbar;
    }

    /** As showWithAction(Fragment, …) without an action button. */
    public static Snackbar show(Fragment fragment, String message, SnackbarDuration duration,
                                boolean dismissOnTap, boolean multiLine) {
        return showWithAction(fragment, message, 0, duration, dismissOnTap, multiLine, null);
    }
}
