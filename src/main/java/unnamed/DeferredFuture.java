/*
 * Joins a job x12 with a future sq3: every future method delegates to underlying, and the
 * constructor registers a handler with job.K0 that mirrors the job's outcome onto the underlying.
 * A null cause requires the underlying to be done already, a CancellationException cancels it with
 * interruption, and any other throwable is passed on unwrapped by one level.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DeferredFuture implements b72 {
   public final x12 job;
   public final sq3 underlying;

   public DeferredFuture(x12 job, sq3 underlying) {
      p02.f(job, "job");
      p02.f(underlying, "underlying");
      this.job = job;
      this.underlying = underlying;

      // Mirrors the job's outcome onto the underlying future
      final class CompletionHandler extends p42 implements nj1 {
         public CompletionHandler() {
            super(1);
         }

         @Override
         public Object invoke(Object cause) {
            invoke((Throwable) cause);
            return cf4.a;
         }

         public final void invoke(Throwable e) {
            // Normal completion while the underlying is still not done throws
            // IllegalArgumentException.
            if (e == null) {
               if (!DeferredFuture.getUnderlying(DeferredFuture.this).isDone()) {
                  throw new IllegalArgumentException("Failed requirement.".toString());
               }
            } else if (e instanceof CancellationException) {
               DeferredFuture.getUnderlying(DeferredFuture.this).cancel(true);
            } else {
               sq3 future = DeferredFuture.getUnderlying(DeferredFuture.this);
               // For example, an ExecutionException wrapping an IOException hands the IOException
               // to q; a throwable with no cause is passed as itself.
               Throwable cause = e.getCause();
               future.q(cause != null ? cause : e);
            }
         }
      }
      job.K0(new CompletionHandler());
   }

   public static final sq3 getUnderlying(DeferredFuture future) {
      return future.underlying;
   }

   /**
    * Hands the result to underlying.p; the job's own outcome reaches the underlying separately
    * through the handler.
    */
   public final void complete(Object result) {
      this.underlying.p(result);
   }

   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      return this.underlying.cancel(mayInterruptIfRunning);
   }

   @Override
   public void g(Runnable runnable, Executor executor) {
      this.underlying.g(runnable, executor);
   }

   @Override
   public Object get() throws InterruptedException, ExecutionException {
      return this.underlying.get();
   }

   @Override
   public boolean isCancelled() {
      return this.underlying.isCancelled();
   }

   @Override
   public boolean isDone() {
      return this.underlying.isDone();
   }

   @Override
   public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      return this.underlying.get(timeout, unit);
   }

   // Default-argument constructor: bit 2 of the mask means a fresh underlying future is created
   public DeferredFuture(x12 job, sq3 underlying, int mask, lr0 marker) {
      // For example, mask 3 gives 3 & 2 = 2, so sq3.t() replaces the passed underlying, while mask
      // 1 gives 0 and keeps it.
      this(job, (mask & 2) != 0 ? sq3.t() : underlying);
   }
}
