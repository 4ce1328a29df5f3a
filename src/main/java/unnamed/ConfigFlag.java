package unnamed;

/** A named configuration flag; without a configuration service it keeps its default value. */
public final class ConfigFlag {
    public final String name;
    public final Object defaultValue;

    private ConfigFlag(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static ConfigFlag ofBoolean(String name, boolean defaultValue) {
        return new ConfigFlag(name, defaultValue);
    }

    public Object get() {
        return defaultValue;
    }
}
