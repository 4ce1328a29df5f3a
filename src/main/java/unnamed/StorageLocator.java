package unnamed;

import android.content.Context;

/**
 * The storage locator under the names the newer callers use.
 */
public class StorageLocator extends ExifWriter {

    public StorageLocator(Context context, PreferenceStore prefs) {
        super(context, prefs);
    }

    /** Same as {@link #prepare()}. */
    public void initialize() {
        prepare();
    }

    /** The selected storage folder (File or SafDocument). */
    public Object getSelectedStorage() {
        return getPathRawDir();
    }
}
