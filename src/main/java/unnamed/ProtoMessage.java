/*
 * A lite protobuf-style message with no public constructor. A single default instance is
 * registered in the static block, and dynamicMethod supplies instances, a builder and message info
 * on request.
 */
package unnamed;

public final class ProtoMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();

    // Field names are resolved reflectively through the message info.
    private String zze = "";

    private int zzd;

    private ProtoMessage() {
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(
            int method, Object arg0, Object arg1) {
        // The switch is on method - 1: method 1 returns byte 1, 3 returns message info, 4 a new
        // message, 5 a new builder, 6 the default instance, and any other value returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = new Object[]{"", ""};
                String info = "";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case 3: {
                return new ProtoMessage();
            }
            case 4:
                return new ProtoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
        return null;
    }

    static {
        registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }
}
