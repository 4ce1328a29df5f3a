/*
 * Single-method test that reports whether a given string is accepted.
 */
package unnamed;

public interface StringMatcher {
    boolean accepts(String str);
}
