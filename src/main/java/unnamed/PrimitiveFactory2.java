/*
 * Base for factories that turn a KeyMessage into a PrimitiveT; subclasses supply create, and
 * keyClass records the key class given at construction.
 */
package unnamed;

import java.security.GeneralSecurityException;

public abstract class PrimitiveFactory2<PrimitiveT> {
  public final Class<?> keyClass;

  public PrimitiveFactory2(Class<?> keyClass) {
    this.keyClass = keyClass;
  }

  public final Class<?> getKeyClass() {
    return keyClass;
  }

  /**
   * @return a new primitive for {@code key}.
   */
  public abstract PrimitiveT create(KeyMessage key) throws GeneralSecurityException;
}
