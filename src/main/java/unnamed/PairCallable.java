package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/** Waits for both futures and pairs their string results. */
public final class PairCallable implements Callable {
  public final ObservableFuture firstFuture;

  public final ObservableFuture secondFuture;

  public PairCallable(
      ObservableFuture firstFuture, ObservableFuture secondFuture) {
    this.firstFuture = firstFuture;
    this.secondFuture = secondFuture;
  }

  @Override
  public final Object call() throws InterruptedException, ExecutionException {
    // Waits on the first future, then the second; a result that is not a String fails the cast
    // with ClassCastException.
    return new StringPair((String) firstFuture.get(), (String) secondFuture.get());
  }
}
