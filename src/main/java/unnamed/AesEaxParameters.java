/*
 * Holds AES-EAX settings: key, IV and tag sizes in bytes plus a variant. The constructor stores
 * the values as given with no range checks, and equality, hashing and the text form all use the
 * same four fields.
 */
package unnamed;

import java.util.Arrays;

public final class AesEaxParameters extends Parameters {
    public final int keySizeBytes;
    public final int ivSizeBytes;
    public final int tagSizeBytes;
    public final Variant variant;

    public AesEaxParameters(int keySizeBytes, int ivSizeBytes, int tagSizeBytes, Variant variant,
            AesEaxExtra unused) {
        this.keySizeBytes = keySizeBytes;
        this.ivSizeBytes = ivSizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }

    /** The size of the IV, in bytes. */
    public int getIvSizeBytes() {
        return ivSizeBytes;
    }

    /** The size of the AES keys in bytes. */
    public int getKeySizeBytes() {
        return keySizeBytes;
    }
    public Variant getVariant() {
        return variant;
    }

    @Override
    public boolean hasIdRequirement() {
        // True for every variant except DEFAULT_VARIANT, so the default variant is the only one
        // without an ID requirement.
        return variant != Variant.DEFAULT_VARIANT;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AesEaxParameters)) {
            return false;
        }
        AesEaxParameters parameters = (AesEaxParameters) o;
        // Variant is compared by reference, and null or an object of any other class fails the
        // instanceof check and gives false.
        return parameters.getKeySizeBytes() == getKeySizeBytes()
                && parameters.getIvSizeBytes() == getIvSizeBytes()
                && parameters.tagSizeBytes == this.tagSizeBytes
                && parameters.variant == this.variant;
    }

    @Override
    public int hashCode() {
        // The class literal is hashed along with the four fields, so the result differs from a
        // hash over the fields alone.
        return Arrays.hashCode(
                new Object[] {
                        AesEaxParameters.class, keySizeBytes, ivSizeBytes, tagSizeBytes, variant
                });
    }
    @Override
    public String toString() {
        return "AesEax Parameters (variant: "
                + variant
                + ", "
                + ivSizeBytes
                + "-byte IV, "
                + tagSizeBytes
                + "-byte tag, and "
                + keySizeBytes
                + "-byte key)";
    }
}
