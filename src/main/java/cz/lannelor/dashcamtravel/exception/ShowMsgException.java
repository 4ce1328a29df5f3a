/*
 * Checked exception that pairs a non-null message with a show flag, which a catcher can read
 * through the field or through getShow.
 */
package cz.lannelor.dashcamtravel.exception;

import androidx.annotation.NonNull;

public final class ShowMsgException extends Exception {

    public final boolean show;

    public ShowMsgException(@NonNull String message, boolean show) {
        super(message);
        this.show = show;
    }

    public final boolean getShow() {
        return show;
    }
}
