package unnamed;

import com.google.android.material.snackbar.Snackbar;

/** How long a snackbar stays: the library lengths plus fixed 5, 10 and 15 seconds. */
public enum SnackbarDuration {
    LENGTH_SHORT(Snackbar.LENGTH_SHORT),
    LENGTH_LONG(Snackbar.LENGTH_LONG),
    LENGTH_INDEFINITE(Snackbar.LENGTH_INDEFINITE),
    LENGTH_SECOND_5(5000),
    LENGTH_SECOND_10(10000),
    LENGTH_SECOND_15(15000);

    private final int duration;

    SnackbarDuration(final int duration) {
        this.duration = duration;
    }

    /** A Snackbar length constant or a time in milliseconds, as Snackbar.setDuration takes it. */
    public int getDuration() {
        return duration;
    }
}
