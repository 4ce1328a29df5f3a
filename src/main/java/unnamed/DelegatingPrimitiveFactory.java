/*
 * Factory whose createPrimitive passes each key message straight to a supplied PrimitiveCreator
 * and lets any GeneralSecurityException propagate.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class DelegatingPrimitiveFactory extends KeyPrimitiveFactory {
    
    public final PrimitiveCreator primitive;

    public DelegatingPrimitiveFactory(Class wrappedClass, Class primitiveClass, PrimitiveCreator primitive) {
        super(wrappedClass, primitiveClass, null);
        this.primitive = primitive;
    }

    @Override
    public final Object createPrimitive(KeyMessage input) throws GeneralSecurityException {
        return this.primitive.create(input);
    }
}
