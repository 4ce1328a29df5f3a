/*
 * Wraps a message builder so callers set its fields through plain setters, each forwarding
 * directly to the wrapped builder. build then returns the result of the builder's w call, cast to
 * ProtoMessage. Companion.wrap is the factory entry, and the constructor taking a
 * DefaultConstructorMarker only forwards to the one-argument constructor.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProtoBuilderWrapper {
    public static final Companion Companion = new Companion(null);
    public final ProtoMessage.Builder builder;

    public ProtoBuilderWrapper(ProtoMessage.Builder builder) {
        this.builder = builder;
    }

    public ProtoBuilderWrapper(ProtoMessage.Builder builder, DefaultConstructorMarker defaultConstructorMarker) {
        this(builder);
    }

    public final ProtoMessage build() {
        // If w returns anything other than a ProtoMessage instance, the cast below throws
        // ClassCastException.
        com.google.protobuf.q message = this.builder.w();
        return (ProtoMessage) message;
    }

    public final void setPayload(com.google.protobuf.f value) {
        this.builder.setPayload(value);
    }

    public final void setIndex(int i) {
        this.builder.setIndex(i);
    }

    public final void setExtra(com.google.protobuf.f value) {
        this.builder.setExtra(value);
    }

    public final void setTimestamp(Timestamp timestamp) {
        this.builder.setTimestamp(timestamp);
    }

    public final void setLabel(String str) {
        this.builder.setLabel(str);
    }

    public final void setEndTimestamp(Timestamp timestamp) {
        this.builder.setEndTimestamp(timestamp);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ProtoBuilderWrapper wrap(ProtoMessage.Builder builder) {
            return new ProtoBuilderWrapper(builder, null);
        }
    }
}
