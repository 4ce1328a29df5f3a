/*
 * Provides a static helper that attaches a Bundle of extras to a Cursor by delegating to
 * Cursor.setExtras.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;

public final class CursorExtras {

    public static final CursorExtras INSTANCE = new CursorExtras();

    private CursorExtras() {
    }

    public static final void setExtras(Cursor cursor, Bundle extras) {
        cursor.setExtras(extras);
    }

}
