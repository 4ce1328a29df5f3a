/*
 * Message holding a list of ListItemMessage values and two string fields. It has a default
 * instance registered at class load, a lazily built parser and a Builder. dynamicMethod answers
 * the runtime's requests for new instances, builders, schema info, the default instance and the
 * parser. The Builder calls copyOnWrite before each change to its instance.
 */
package unnamed;

import java.util.List;

public final class ItemListMessage extends LiteMessage implements ProtoMessageOrBuilder {
    private static final ItemListMessage DEFAULT_INSTANCE;
    private static volatile ProtoParser PARSER;
    private int bitField0_;
    private ProtoList items_;
    private String label_;
    private String category_;

    private ItemListMessage() {
        // Starts with LiteMessage.emptyList(), which addItem replaces with a mutable copy whenever
        // isModifiable reports false.
        items_ = LiteMessage.emptyList();
        label_ = "";
        category_ = "";
    }

    public static void addItemTo(ItemListMessage message, ListItemMessage item) {
        message.addItem(item);
    }

    private final void addItem(ListItemMessage item) {
        // getClass throws NullPointerException for a null item before the list is touched.
        item.getClass();
        ProtoList tmp = items_;
        // Copy-on-write: a list that cannot be modified is copied first, and the item is added to
        // the copy.
        if (!tmp.isModifiable()) {
            items_ = LiteMessage.mutableCopy(tmp);
        }
        items_.add(item);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ItemListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Runs at class load, so DEFAULT_INSTANCE exists before newBuilder, getDefaultInstance or
        // the Builder constructor reads it.
        LiteMessage.registerDefaultInstance(ItemListMessage.class, DEFAULT_INSTANCE = new ItemListMessage());
    }

    public final List getItemsList() {
        return items_;
    }

    public final int getItemsCount() {
        return items_.size();
    }

    public final ListItemMessage getItem(int i) {
        return (ListItemMessage) items_.get(i);
    }

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        // METHOD_INDEX maps the runtime's method code to a case. The array is read at method - 1,
        // so codes start at 1.
        switch (MessageSwitchMaps.METHOD_INDEX[method-1]) {
            case 1:
                return new ItemListMessage();
            case 2:
                return new Builder(null);
            case 3:
                Object[] objects = {"", "", ListItemMessage.class, "", ""};
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "", objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                ProtoParser parser = PARSER;
                // Double-checked locking: the volatile PARSER is read once without the lock and
                // again under the class lock, so only one DefaultParser is ever stored.
                if (parser == null) {
                    synchronized (ItemListMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new LiteMessage.DefaultParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                // Case 6 returns byte 1 and case 7 returns null. Any other mapped value throws
                // UnsupportedOperationException.
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
    public final static class Builder extends LiteMessage.BaseBuilder implements ProtoMessageOrBuilder {

        private Builder() {
            super(ItemListMessage.getDefaultInstance());
        }

        public final int getItemsCount() {
            return ((ItemListMessage)instance).getItemsCount();
        }

        public final Builder addItem(ListItemMessage.Builder builder) {
            // copyOnWrite runs first, so the added item lands in the builder's own instance.
            copyOnWrite();
            // Each call builds the passed builder into a message and appends it to the items list.
            ItemListMessage.addItemTo((ItemListMessage)instance, (ListItemMessage)builder.build());
            return this;

        }

        public final ListItemMessage getItem(int position) {
            return ((ItemListMessage)instance).getItem(position);
        }

        public Builder(MessageSwitchMaps marker) {
            this();
        }
    }
}
