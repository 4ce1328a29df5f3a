package unnamed;

/**
 * What a banner holder reports to its callback: HIDE_DEFAULT once an ad is shown (the app's own
 * default banner can be hidden), FALLBACK when no ad will be shown (the default banner stays).
 */
public enum AdState {
    FALLBACK,
    HIDE_DEFAULT
}
