/*
 * Declares one method that takes a Class and a Scope2 and returns another Factory.
 */
package unnamed;

public interface Factory {
   Factory createWith(Class type, Scope2 scope);
}
