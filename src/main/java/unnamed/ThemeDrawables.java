package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Tints drawables with the colours of the coloured dark theme.
 */
public final class ThemeDrawables {

    private ThemeDrawables() {
    }

    /** Shades the drawable with the theme's primary colour. */
    public static void tint(Drawable drawable, Context context, ThemeColor themeColor) {
        if (drawable == null || themeColor == null || themeColor == ThemeColor.DEFAULT) {
            return;
        }
        drawable.mutate();
        drawable.setTint(ContextCompat.getColor(context, themeColor.getPrimaryColor()));
        drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
    }
}
