/*
 * Abstract class that adds nothing to com.google.common.collect.d and inherits all its behavior.
 */
package unnamed;

public abstract class ImmutableCollectionBase extends com.google.common.collect.d {}
