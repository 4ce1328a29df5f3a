/*
 * Holds a LiteMessage-based config record: a nested AdConfigData, a status number, a duration in
 * milliseconds and a state code, plus a bit recording whether a config was set. Static setters
 * write into a given message, and getters fall back to defaults instead of returning null or
 * unknown values. A default instance is created and registered at class load, and it backs
 * newBuilder and the runtime operations in dynamicMethod.
 */
package unnamed;

public final class AdConfigMessage extends LiteMessage implements MessageOrBuilder {
    private static final AdConfigMessage DEFAULT_INSTANCE;
    private AdConfigData config;
    private int status;
    private int durationMs;
    private int stateCode;
    private int bitField;

    static {
        AdConfigMessage adConfigMessage = new AdConfigMessage();
        DEFAULT_INSTANCE = adConfigMessage;
        // Registering at class load lets the LiteMessage runtime find this default, and newBuilder
        // needs it to be set before it is called.
        LiteMessage.registerDefaultInstance(AdConfigMessage.class, adConfigMessage);
    }

    private AdConfigMessage() {
    }

    public static AdConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AdConfigMessageBuilder newBuilder() {
        return (AdConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setConfig(AdConfigMessage adConfigMessage, AdConfigData configData) {
        // Throws NullPointerException on a null config before the field or the presence bit
        // changes.
        configData.getClass();
        adConfigMessage.config = configData;
        adConfigMessage.bitField |= 1;
    }

    public static void setDurationMs(AdConfigMessage adConfigMessage, int i) {
        adConfigMessage.durationMs = i;
    }

    public static void setStateCode(AdConfigMessage adConfigMessage, int i) {
        // The stored value is the number StateCodeMapper returns, and getStateCode later decodes
        // that number, not the argument.
        adConfigMessage.stateCode = StateCodeMapper.toNumber(i);
    }

    public static void setStatus(AdConfigMessage adConfigMessage, ConfigStatus configStatus) {
        adConfigMessage.status = configStatus.getNumber();
    }

    /**
     * Operation 1 gives byte 1, 3 gives message info, 4 a new message, 5 a builder and 6 the
     * default; 2 and any other code give null.
     */
    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        if (i - 1 == 0) {
            return (byte) 1;
        }
        if (i == 3) {
            return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
        }
        if (i == 4) {
            return new AdConfigMessage();
        }
        if (i == 5) {
            return new AdConfigMessageBuilder(null);
        }
        if (i != 6) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public final int getDurationMs() {
        return this.durationMs;
    }

    public final AdConfigData getConfig() {
        AdConfigData configData = this.config;
        return configData == null ? AdConfigData.getDefaultInstance() : configData;
    }

    public final ConfigStatus getStatus() {
        // Status is kept as a raw number, so a number with no matching constant reads back as
        // UNRECOGNIZED.
        ConfigStatus configStatus = ConfigStatus.forNumber(this.status);
        return configStatus == null ? ConfigStatus.UNRECOGNIZED : configStatus;
    }

    public final boolean hasConfig() {
        return (this.bitField & 1) != 0;
    }

    // Maps the stored number 0..3 to 2..5; anything else gives 1.
    public final int getStateCode() {
        int i = this.stateCode;
        int i2 = 2;
        if (i != 0) {
            i2 = 3;
            if (i != 1) {
                i2 = 4;
                if (i != 2) {
                    i2 = i != 3 ? 0 : 5;
                }
            }
        }
        return i2 == 0 ? 1 : i2;
    }
}
