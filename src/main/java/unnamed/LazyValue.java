/*
 * Holds a value as a parsed message, as serialized bytes, or both, and fills in the missing form
 * on demand. Both fields are volatile and every write happens under the instance's monitor.
 * Readers therefore take the unlocked fast path, and the locked recheck keeps two threads from
 * both filling an empty field.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzjq;

public class LazyValue {

    public static final ProtoExtensionRegistry EMPTY_REGISTRY = ProtoExtensionRegistry.EMPTY;

    public volatile ProtoMessage cachedMessage;
    public volatile ProtoBytes cachedBytes;

    public final int getSerializedSize() {
        // Bytes are checked first because their size needs no serialization. When neither form is
        // present, the size is 0.
        if (cachedBytes != null) {
            return cachedBytes.size();
        }
        if (cachedMessage != null) {
            return cachedMessage.getSerializedSize();
        }
        return 0;
    }

    /**
     * When no message is cached, the given default instance becomes the message and the bytes are
     * set to EMPTY in the same locked step, so the two forms agree.
     */
    public final ProtoMessage ensureValue(ProtoMessage defaultInstance) {
        if (cachedMessage == null) {
            synchronized (this) {
                if (cachedMessage == null) {
                    try {
                        if (false) {
                            throw (zzjq) null;
                        }
                        cachedMessage = defaultInstance;
                        cachedBytes = ProtoBytes.EMPTY;
                    } catch (zzjq e) {
                        cachedMessage = defaultInstance;
                        cachedBytes = ProtoBytes.EMPTY;
                    }
                }
            }
        }
        return cachedMessage;
    }


    public final ProtoBytes getOrCreateBytes() {
        if (cachedBytes != null) {
            return cachedBytes;
        }

        synchronized (this) {
            if (cachedBytes != null) {
                return cachedBytes;
            }
            // With no message either, the bytes default to EMPTY. Otherwise the message is
            // serialized once and the result is kept.
            if (cachedMessage == null) {
                cachedBytes = ProtoBytes.EMPTY;
            } else {
                cachedBytes = cachedMessage.toBytes();
            }
            return cachedBytes;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LazyValue)) {
            return false;
        }

        LazyValue other = (LazyValue) obj;
        ProtoMessageOrBuilder thisValue = cachedMessage;
        ProtoMessageOrBuilder otherValue = other.cachedMessage;
        if (thisValue == null && otherValue == null) {
            // Both instances hold bytes only.
            return getOrCreateBytes().equals(other.getOrCreateBytes());
        } else if (thisValue != null && otherValue != null) {
            // Both instances hold a message.
            return thisValue.equals(otherValue);
        } else if (thisValue != null) {
            // This holds a message and the other holds bytes.
            return thisValue.equals(other.ensureValue(thisValue.getDefaultInstanceForType()));
        } else {
            // This holds bytes and the other holds a message.
            return ensureValue(otherValue.getDefaultInstanceForType()).equals(otherValue);
        }
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, which can find a message and its byte form
        // equal even though hashing their contents would differ.
        return 1;
    }
}
