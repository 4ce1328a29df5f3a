/*
 * Stateless IntPredicate shared through INSTANCE; the private constructor prevents any other
 * instance.
 */
package unnamed;

import java.util.function.IntPredicate;

/** Int matcher that returns true for 0, 1 and 2. */
public final class SmallIntPredicate implements IntPredicate {
  public static final IntPredicate INSTANCE = new SmallIntPredicate();

  @Override
  public final boolean test(int value) {
    // Negative values and anything from 3 up return false, so test(-1) and test(3) are both false.
    return value == 0 || value == 1 || value == 2;
  }
  private SmallIntPredicate() {}
}
