/*
 * Exposes a shared default instance backed by the DefaultConstantsHolder singleton.
 */
package unnamed;

public interface ConstantsHolder {

    ConstantsHolder DEFAULT = DefaultConstantsHolder.INSTANCE;
}
