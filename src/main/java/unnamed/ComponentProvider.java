/*
 * Supplies two components, one from provideFirst and one from provideSecond.
 */
package unnamed;

public interface ComponentProvider {

  SecondaryComponent provideSecond();

  PrimaryComponent provideFirst();
}
