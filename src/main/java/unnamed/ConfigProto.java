/*
 * Holds an int count with its own presence bit and a list of longs, as a message managed by
 * LiteMessageBase. Changes go through Builder: each setter calls copyOnWrite on its held instance,
 * then a static hook (setCountOn, addAllOn) that reaches the private mutator. dynamicMethod
 * answers the runtime by tag, mapped through ConfigProtoSwitchMap.methodIndex, and returns a new
 * instance, a builder, message info, the shared default instance or a lazily built parser.
 */
package unnamed;

import java.util.List;

public final class ConfigProto extends LiteMessageBase implements LiteMessageAccess {
    /**
     * Built on first request in dynamicMethod case 5; it is volatile so the double-checked lock
     * there never hands out a partly built parser.
     */
    private static volatile MessageParser parser;
    private static final ConfigProto defaultInstance = new ConfigProto();
    // Field names are resolved by the message runtime.
    private int zze;
    /**
     * Count value; setCount also sets bit 1 of zze so hasCount can tell an explicit 0 from an
     * unset field, e.g. setCount(0) gives hasCount true and getCount 0.
     */
    private int zzf;
    /**
     * Starts as the shared empty list from LiteMessageBase; addAllItems swaps in a mutable copy
     * before its first append.
     */
    private LongItemList zzg = LiteMessageBase.emptyLongList();

    static {
        LiteMessageBase.registerDefaultInstance(ConfigProto.class, defaultInstance);
    }

    private ConfigProto() {}

    private final void addAllItems(Iterable iterable) {
       LongItemList items = this.zzg;
       // Copying first means a list that reports itself unmodifiable, such as the shared empty
       // list, is never appended to.
       if (!items.isModifiable()) {
          this.zzg = LiteMessageBase.mutableCopy(items);
       }
       MessageListUtil.addAll(iterable, this.zzg);
    }

    public static void setCountOn(ConfigProto instance, int n) {
      instance.setCount(n);
   }

    public static void addAllOn(ConfigProto instance, Iterable iterable) {
      instance.addAllItems(iterable);
   }

    private final void setCount(int n) {
       this.zze |= 1;
       this.zzf = n;
    }

    public static Builder newBuilder() {
        return (Builder) defaultInstance.createBuilder();
    }

    public static ConfigProto getDefaultInstance() {
      return defaultInstance;
   }

    public final long getItem(int index) {
        return this.zzg.getLong(index);
    }

    public final int getCount() {
        return this.zzf;
    }

    public final List getItemsList() {
      return this.zzg;
   }

    public final boolean hasCount() {
       return (this.zze & 1) != 0;
    }

    public final int getItemsCount() {
      return this.zzg.size();
   }

    @Override
    public final Object dynamicMethod(int tag, Object container, Object data) {
        // Tags are 1-based: tag 1 reads methodIndex[0]. A mapped value outside 1..7 throws
        // UnsupportedOperationException.
        switch (ConfigProtoSwitchMap.methodIndex[tag - 1]) {
            case 1:
                return new ConfigProto();
            case 2:
                return new Builder(null);
            case 3:
                {
                    Object[] objArr = {"", "", ""};
                    return LiteMessageBase.newMessageInfo(defaultInstance, "", objArr);
                }
            case 4:
                return defaultInstance;
            case 5:
                {
                    MessageParser result = parser;
                    if (result == null) {
                        synchronized (ConfigProto.class) {
                            result = parser;
                            if (result == null) {
                                result = new LiteMessageBase.DefaultParser(defaultInstance);
                                parser = result;
                            }
                        }
                    }
                    return result;
                }
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                 throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends LiteMessageBase.Builder implements LiteMessageAccess {
        private Builder() {
          super(ConfigProto.getDefaultInstance());
        }

        public Builder(ConfigProtoSwitchMap switchMap) {
          this();
        }

        public final Builder setCount(int n) {
          this.copyOnWrite();
          ConfigProto.setCountOn((ConfigProto) this.instance, n);
          return this;
       }

       public final Builder addAllItems(Iterable iterable) {
          this.copyOnWrite();
          ConfigProto.addAllOn((ConfigProto) this.instance, iterable);

          return this;
       }
    }
}
