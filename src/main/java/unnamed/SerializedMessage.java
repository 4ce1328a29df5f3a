/*
 * Message with two string fields, where each setter records presence in bitField, and one shared
 * default instance registered at class load; dynamicMethod answers numbered requests from the
 * LiteMessage base.
 */
package unnamed;

public final class SerializedMessage extends LiteMessage implements LiteMessageContract {
    private static final SerializedMessage DEFAULT_INSTANCE;
    private int bitField;
    private String firstString_ = "";
    private String secondString_ = "";

    public static void setSecondString(SerializedMessage serializedMessage, String str) {
        // Rejects null before the bit or the value changes; setting bit 2 marks secondString_ as
        // present.
        str.getClass();
        serializedMessage.bitField |= 2;
        serializedMessage.secondString_ = str;
    }

    public static SerializedMessageBuilder newBuilder() {
        return (SerializedMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SerializedMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setFirstString(SerializedMessage serializedMessage, String str) {
        // Same null check as the other setter, but it sets bit 1, so the two presence flags stay
        // independent.
        str.getClass();
        serializedMessage.bitField |= 1;
        serializedMessage.firstString_ = str;
    }

    private SerializedMessage() {
    }

    static {
        SerializedMessage serializedMessage = new SerializedMessage();
        DEFAULT_INSTANCE = serializedMessage;
        LiteMessage.registerDefaultInstance(SerializedMessage.class, serializedMessage);
    }

    @Override // unnamed.LiteMessage
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // Requests count from 1, so i2 is the request minus one; for example, i = 5 gives i2 = 4
        // and a new builder, and any i other than 1, 3, 4, 5 or 6 returns null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        if (i2 == 3) {
            return new SerializedMessage();
        }
        if (i2 == 4) {
            return new SerializedMessageBuilder(null);
        }
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }
}
