/*
 * Message class holding a name, a repeated item list, an interval and several nested sub-messages,
 * with a bit in bitField0 marking each optional field that has been set. The static block
 * registers a shared DEFAULT_INSTANCE with the base class. newBuilder returns the RequestHolder
 * obtained from that instance through g. J is the dispatch hook that supplies field info, new
 * instances, builders and the default. The static setters mutate whichever instance they receive,
 * so calling them on DEFAULT_INSTANCE would change the default every caller sees.
 */
package unnamed;

public final class TripConfig extends xfb implements jhb {

    private static final TripConfig DEFAULT_INSTANCE = new TripConfig();
    private String name_ = "";
    private fgb items;
    /**
     * An interval that is never set stays at 1000.
     */
    private int interval = 1000;
    private int bitField0;
    private int flagsExtra;
    private int flagsCount;
    private Primary primary;
    private Secondary secondary;
    private LegacySecondary secondaryLegacy;
    private RequestSpec header;
    private ExtraA extraA;
    private ExtraB extraB;
    private ExtraC extraC;
    private ExtraD extraD;

    static {
        xfb.E(TripConfig.class, DEFAULT_INSTANCE);
    }

    private TripConfig() {
        this.items = xfb.r();
    }

    public static RequestHolder newBuilder() {
        return (RequestHolder) TripConfig.DEFAULT_INSTANCE.g();
    }

    public static TripConfig getDefaultInstance() {
        return TripConfig.DEFAULT_INSTANCE;
    }

    public static void setName(TripConfig config, String value) {
        // value.getClass() throws NullPointerException for a null value before any field changes,
        // so no setter here can store null.
        value.getClass();
        // Bit 0x2 marks name as set. The other setters mark primary with 0x20, secondary with
        // 0x100, extraB with 0x200, extraC with 0x400 and extraD with 0x800.
        config.bitField0 |= 0x2;
        config.name_ = value;
    }

    public static void addAllItems(TripConfig config, Iterable iterable) {
        fgb list = config.items;

        // When list.c() is false, the list is first replaced by xfb.s(list). The items are then
        // added to whichever list config.items holds at that point.
        if (!list.c()) {
            config.items = xfb.s(list);
        }

        ListHelper.addAll(iterable, config.items);
    }

    public static void clearItems(TripConfig config) {
        config.items = xfb.r();
    }

    public static void setPrimary(TripConfig config, Primary value) {
        value.getClass();
        config.primary = value;
        config.bitField0 |= 0x20;
    }

    public static void setSecondary(TripConfig config, Secondary value) {
        value.getClass();
        config.secondary = value;
        config.bitField0 |= 0x100;
    }

    public static void setExtraB(TripConfig config, ExtraB value) {
        value.getClass();
        config.extraB = value;
        config.bitField0 |= 0x200;
    }

    public static void setExtraC(TripConfig config, ExtraC value) {
        value.getClass();
        config.extraC = value;
        config.bitField0 |= 0x400;
    }

    public static void setExtraD(TripConfig config, ExtraD value) {
        value.getClass();
        config.extraD = value;
        config.bitField0 |= 0x800;
    }

    // Runtime hook of the message base class, selected by method - 1
    @Override
    public final Object J(int method, Object arg1, Object arg2) {
        // method is offset by one. method 1 gives case 0 and returns byte 1; methods 3 to 6 give
        // cases 2 to 5. Method 2, and any value outside 1 to 6, returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objects = new Object[]{"", "", "", "", "", ValueVerifier.INSTANCE, "", "", "", "", "", "", "", "", ""};
                return xfb.A(TripConfig.DEFAULT_INSTANCE, "", objects);
            case 3:
                return new TripConfig();
            case 4:
                // Case 4 creates a new RequestHolder, the same type that newBuilder returns.
                return new RequestHolder(null);
            case 5:
                return TripConfig.DEFAULT_INSTANCE;
        }
    }

    /**
     * An unset field falls back to Secondary's default instance, so this getter never returns
     * null. It also means the getter alone cannot tell an unset field from a default one.
     * getPrimary behaves the same way.
     */
    public final Secondary getSecondary() {
        Secondary decl = this.secondary;
        if (decl == null) {
            decl = Secondary.getDefaultInstance();
        }
        return decl;
    }

    public final Primary getPrimary() {
        Primary decl = this.primary;
        if (decl == null) {
            decl = Primary.getDefaultInstance();
        }
        return decl;
    }

    public final String getName() {
        return this.name_;
    }
}
