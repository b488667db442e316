/*
 * Only scheduleWithFixedDelay changes behaviour: it wraps the command in a lambda that catches any
 * Throwable, Errors included, and passes it to errorHandler, so the delegate never sees a failed
 * run. The one-shot and fixed-rate methods pass their tasks through unwrapped. Submit, shutdown
 * and the other ExecutorService methods come from ForwardingExecutorService, which reaches the
 * executor through delegate().
 */
package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ForwardingExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A {@link ScheduledExecutorService} over another one, whose fixed-delay tasks hand what a run
 * throws to an error handler, so the schedule goes on with its next run instead of stopping.
 *
 * <p>All other methods forward to the given executor.
 */
final class ResilientScheduledExecutorService extends ForwardingExecutorService
    implements ScheduledExecutorService {

  /**
   * A required executor to forward to. Cannot be null.
   */
  private final ScheduledExecutorService delegate;

  /**
   * A required handler of what a scheduled run throws. Cannot be null.
   */
  private final Consumer<Throwable> errorHandler;

  /**
   * Wraps an executor.
   *
   * @param delegate the executor that runs the tasks. Cannot be null
   * @param errorHandler receives what a run throws. Cannot be null
   *
   * @throws NullPointerException if delegate or errorHandler are null
   */
  ResilientScheduledExecutorService(
      ScheduledExecutorService delegate, Consumer<Throwable> errorHandler) {
    // checkNotNull returns its argument, so the check and the assignment happen in one step, and a
    // null fails here with the given message.
    this.delegate = Preconditions.checkNotNull(delegate, "null delegate");
    this.errorHandler = Preconditions.checkNotNull(errorHandler, "null error handler");
  }

  /**
   * ForwardingExecutorService routes every method not overridden here through this call.
   */
  @Override
  protected ScheduledExecutorService delegate() {
    return this.delegate;
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    return this.delegate.schedule(command, delay, unit);
  }

  @Override
  public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
    return this.delegate.schedule(callable, delay, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(
      Runnable command, long initialDelay, long period, TimeUnit unit) {
    return this.delegate.scheduleAtFixedRate(command, initialDelay, period, unit);
  }

  /**
   * {@inheritDoc}
   *
   * <p>A run that throws is reported to the error handler and the next run still follows.
   */
  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(
      Runnable command, long initialDelay, long delay, TimeUnit unit) {

    // Without this check a null command would still be scheduled, because the delegate only sees
    // the non-null lambda, and every run would then report a NullPointerException to the error
    // handler.
    Preconditions.checkNotNull(command, "null command");
    // The returned future belongs to the wrapping lambda, so cancelling it stops the whole
    // schedule.
    return this.delegate.scheduleWithFixedDelay(() -> {
      try {
        command.run();
      } catch (Throwable ex) {
        // Swallowed after reporting, since a periodic task that throws is never run again
        this.errorHandler.accept(ex);
      }
    }, initialDelay, delay, unit);
  }
}
