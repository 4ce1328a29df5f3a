/*
 * Declares no members and uses Handler2's inherited behavior unchanged.
 */
package unnamed;

public final class NoopHandler implements Handler2 {
}
