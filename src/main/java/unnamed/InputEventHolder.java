/*
 * Mutable holder for one InputEvent, read and replaced through its getter and setter.
 */
package unnamed;

import android.view.InputEvent;

public final class InputEventHolder {
    public InputEvent event;

    public final InputEvent getEvent() {
        return this.event;
    }

    public final void setEvent(InputEvent inputEvent) {
        this.event = inputEvent;
    }
}
