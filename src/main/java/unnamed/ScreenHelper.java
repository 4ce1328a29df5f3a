package unnamed;

import android.os.Build;

/**
 * Facts about how the system draws the app's views.
 */
public final class ScreenHelper {

    public static final ScreenHelper INSTANCE = new ScreenHelper();

    private ScreenHelper() {
    }

    /**
     * Before Android N a custom notification layout fills the whole notification area, so it has
     * to bring its own side padding; from N on the system adds it.
     */
    public boolean needsCustomNotiPadding() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
