package unnamed;

import java.security.GeneralSecurityException;

/** Creates a primitive from a key. */
public interface PrimitiveCreator {
    Object create(KeyMessage key) throws GeneralSecurityException;
}
