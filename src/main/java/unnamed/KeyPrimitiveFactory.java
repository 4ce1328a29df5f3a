package unnamed;

import java.security.GeneralSecurityException;

/** Makes primitives of one class from keys of another. */
public abstract class KeyPrimitiveFactory {
    public KeyPrimitiveFactory(Class keyClass, Class primitiveClass, Object extra) {
    }

    public abstract Object createPrimitive(KeyMessage key) throws GeneralSecurityException;
}
