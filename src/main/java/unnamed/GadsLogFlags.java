/*
 * Defines the boolean flag for verbose logging, which is off by default.
 */
package unnamed;

public abstract class GadsLogFlags {
    public static final ConfigFlag verboseLogging = ConfigFlag.ofBoolean("gads:log:verbose_enabled", false);
}
