/*
 * Each entry ties a numeric id to an activity style and to a primary and an accent colour
 * resource. The ids run 0 to 14 in declaration order, so each id equals the entry's ordinal.
 * Reordering or inserting entries would break that match, and an id already stored in preferences
 * would then name a different entry. themeResId, colorRes and iconColorRes add no data: each
 * returns one of the constructor values.
 */
package unnamed

import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import cz.lannelor.dashcamtravel.R

/**
 * Colour variants of the dark theme, stored by [id] under "prefAppThemeColoredDark". Each entry
 * names its activity style ([styleRes], also [themeResId] for services that theme their dialogs)
 * and the colours the screens tint with.
 */
enum class ThemeColor(
    val id: Int,
    @StyleRes val styleRes: Int,
    @ColorRes val primaryColor: Int,
    @ColorRes val accentColor: Int
) {
    /**
     * ThemeDrawables.tint returns early for DEFAULT, so this entry's primary colour never shades a
     * drawable through that helper.
     */
    DEFAULT(0, R.style.AppThemeColoredDefault, R.color.themeColoredDefaultPrimary, R.color.themeColoredDefaultAccent),
    BLUE(1, R.style.AppThemeColoredBlue, R.color.themeColoredBluePrimary, R.color.themeColoredBlueAccent),
    GREEN(2, R.style.AppThemeColoredGreen, R.color.themeColoredGreenPrimary, R.color.themeColoredGreenAccent),
    ORANGE(3, R.style.AppThemeColoredOrange, R.color.themeColoredOrangePrimary, R.color.themeColoredOrangeAccent),
    RED(4, R.style.AppThemeColoredRed, R.color.themeColoredRedPrimary, R.color.themeColoredRedAccent),
    RED_LIGHT(5, R.style.AppThemeColoredRedLight, R.color.themeColoredRedLightPrimary, R.color.themeColoredRedLightAccent),
    ORANGE_LIGHT(6, R.style.AppThemeColoredOrangeLight, R.color.themeColoredOrangeLightPrimary, R.color.themeColoredOrangeLightAccent),
    GREEN_LIGHT(7, R.style.AppThemeColoredGreenLight, R.color.themeColoredGreenLightPrimary, R.color.themeColoredGreenLightAccent),
    LAGOON(8, R.style.AppThemeColoredLagoon, R.color.themeColoredLagoonPrimary, R.color.themeColoredLagoonAccent),
    LAGOON_LIGHT(9, R.style.AppThemeColoredLagoonLight, R.color.themeColoredLagoonLightPrimary, R.color.themeColoredLagoonLightAccent),
    BLUE_METAL(10, R.style.AppThemeColoredBlueMetal, R.color.themeColoredBlueMetalPrimary, R.color.themeColoredBlueMetalAccent),
    BLUE_METAL_LIGHT(11, R.style.AppThemeColoredBlueMetalLight, R.color.themeColoredBlueMetalLightPrimary, R.color.themeColoredBlueMetalLightAccent),
    BLUE_LIGHT(12, R.style.AppThemeColoredBlueLight, R.color.themeColoredBlueLightPrimary, R.color.themeColoredBlueLightAccent),
    PURPLE(13, R.style.AppThemeColoredPurple, R.color.themeColoredPurplePrimary, R.color.themeColoredPurpleAccent),
    PURPLE_LIGHT(14, R.style.AppThemeColoredPurpleLight, R.color.themeColoredPurpleLightPrimary, R.color.themeColoredPurpleLightAccent);

    /**
     * Returns styleRes unchanged, so the two can't differ. colorRes and iconColorRes below both
     * return accentColor, while ThemeDrawables tints with primaryColor instead.
     */
    @get:StyleRes
    val themeResId: Int
        get() = styleRes

    /** Colour of list highlights and other tinted areas. */
    @get:ColorRes
    val colorRes: Int
        get() = accentColor

    /** Colour of preference and menu icons. */
    @get:ColorRes
    val iconColorRes: Int
        get() = accentColor
}
