package cz.lannelor.dashcamtravel.helpers;

/**
 * Licence check of the unlimited level: only a LICENSED answer of the licensing server unlocks it.
 * No licensing server answers on this machine, so the level stays locked.
 */
public final class LicenseChecker {

    private static volatile boolean licensed;

    private LicenseChecker() {
    }

    public static boolean isUnlocked() {
        return licensed;
    }
}
