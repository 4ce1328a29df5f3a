package unnamed;

import java.lang.annotation.Annotation;

/**
 * A key made of a type and an annotation type; keys without an annotation use {@link Qualifier}.
 * <p>
 * This class is immutable and may be used without synchronization.
 */
public final class ComponentKey {
    public final Class<? extends Annotation> annotationType;
    public final Class<?> keyType;

    public ComponentKey(Class<? extends Annotation> annotationType, Class<?> keyType) {
        this.annotationType = annotationType;
        this.keyType = keyType;
    }

    /**
     * Returns a key for the given annotation type and type.
     *
     * @param annotationType Annotation type
     * @param key Primary type
     */
    public static ComponentKey of(Class<? extends Annotation> annotationType, Class<?> key) {
        return new ComponentKey(annotationType, key);
    }

    /**
     * Returns a key for the given type with the default annotation type.
     *
     * @param type Primary type
     */
    public static ComponentKey forType(Class<?> type) {
        return new ComponentKey(Qualifier.class, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ComponentKey.class != o.getClass()) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return keyType.equals(other.keyType) && annotationType.equals(other.annotationType);
    }

    @Override
    public int hashCode() {
        int result = keyType.hashCode();
        result = 31 * result + annotationType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        if (annotationType == Qualifier.class) {
            return keyType.getName();
        } else {
            return "@" + annotationType.getName() + " " + keyType.getName();
        }
    }

    /**
     * Default annotation type for keys created without one.
     */
    public @interface Qualifier {
    }
}
