/*
 * Callable whose call blocks on two futures and combines their results into a StringPair.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/** Waits for both futures and pairs their string results. */
public final class PairCallable implements Callable {
  public final Future firstFuture;

  public final Future secondFuture;

  public PairCallable(
      Future firstFuture, Future secondFuture) {
    this.firstFuture = firstFuture;
    this.secondFuture = secondFuture;
  }

  @Override
  public final Object call() throws InterruptedException, ExecutionException {
    // The first future is awaited before the second. A failure in either propagates as
    // ExecutionException, and a non-String result raises ClassCastException.
    return new StringPair((String) firstFuture.get(), (String) secondFuture.get());
  }
}
