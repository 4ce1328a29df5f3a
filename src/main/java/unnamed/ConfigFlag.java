package unnamed;

/** A named configuration flag; without a configuration service it keeps its default value. */
public final class ConfigFlag {
    public final Object defaultValue;

    private ConfigFlag(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static ConfigFlag ofBoolean(String name, boolean defaultValue) {
        return new ConfigFlag(defaultValue);
    }

    public Object get() {
        return defaultValue;
    }
}
