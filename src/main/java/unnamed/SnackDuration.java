package unnamed;

import com.google.android.material.snackbar.Snackbar;

/**
 * How long a snackbar shown by {@link SnackbarUtils} stays: the Material constants, or a
 * number of milliseconds.
 */
public enum SnackDuration {
    LENGTH_INDEFINITE(Snackbar.LENGTH_INDEFINITE),
    LENGTH_SHORT(Snackbar.LENGTH_SHORT),
    LENGTH_LONG(Snackbar.LENGTH_LONG),
    LENGTH_SECOND_5(5000),
    LENGTH_SECOND_10(10000),
    LENGTH_SECOND_15(15000);

    private final int duration;

    SnackDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
