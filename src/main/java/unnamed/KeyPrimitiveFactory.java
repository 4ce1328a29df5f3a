/*
 * Pairs a key class with the primitive class it yields, plus an extra value, all fixed at
 * construction. Subclasses implement createPrimitive, which may throw GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

/** Makes primitives of one class from keys of another. */
public abstract class KeyPrimitiveFactory {
    public final Class keyClass;
    public final Class primitiveClass;
    public final Object extra;

    public KeyPrimitiveFactory(Class keyClass, Class primitiveClass, Object extra) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
        this.extra = extra;
    }

    public abstract Object createPrimitive(KeyMessage key) throws GeneralSecurityException;
}
