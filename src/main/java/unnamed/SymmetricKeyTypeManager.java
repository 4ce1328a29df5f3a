/*
 * Primitive factory that builds a SymmetricPrimitive from a SymmetricKeyProto's key bytes; a
 * message of another type throws ClassCastException at the cast.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class SymmetricKeyTypeManager extends PrimitiveFactory2 {
  public SymmetricKeyTypeManager(Class cls) {
    super(cls);
  }

  @Override // unnamed.PrimitiveFactory2
  public final Object create(ProtoMessage message) throws GeneralSecurityException {
    SymmetricKeyProto keyProto = (SymmetricKeyProto) message;
    return new SymmetricPrimitive(keyProto.getKeyValue().toByteArray());
  }
}
