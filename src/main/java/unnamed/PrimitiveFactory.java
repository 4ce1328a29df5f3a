/*
 * Declares one method turning an h3b key into an fta, which may throw GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface PrimitiveFactory {
    fta getPrimitive(h3b serializedKey) throws GeneralSecurityException;
}
