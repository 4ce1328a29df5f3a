package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.lannelor.dashcamtravel.R;

/**
 * Colours of the recording list: the card colour (where the label gradients end) and the
 * background drawn behind thumbnails.
 */
public final class Palette {

    private final int color;
    private final int backgroundColor;

    public Palette(Context context) {
        this.color = ContextCompat.getColor(context, R.color.playItemBackground);
        this.backgroundColor = ContextCompat.getColor(context, R.color.playThumbnailBackground);
    }

    public int getColor() {
        return color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
