/*
 * Each constant maps to one colour resource read through getColorRes. Declaration order gives
 * ordinals from NONE at 0 to RED at 5.
 */
package unnamed;

import androidx.annotation.ColorRes;

import cz.lannelor.dashcamtravel.R;

/**
 * Colour label a recording can carry; NONE is unlabelled.
 */
public enum LabelType {
    NONE(R.color.labelNone),
    PURPLE(R.color.labelPurple),
    BLUE(R.color.labelBlue),
    GREEN(R.color.labelGreen),
    YELLOW(R.color.labelYellow),
    RED(R.color.labelRed);

    @ColorRes
    private final int colorRes;

    LabelType(@ColorRes int colorRes) {
        this.colorRes = colorRes;
    }

    @ColorRes
    public int getColorRes() {
        return colorRes;
    }
}
