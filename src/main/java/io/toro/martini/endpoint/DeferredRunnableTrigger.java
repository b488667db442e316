package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A trigger counterpart that is bound to a {@link RunnableTrigger} by using an instance of a
 * {@link ScheduledFuture}.
 *
 * <p>Outright calling {@link #fire(Context)} will cause a {@link UnsupportedOperationException}
 */
final class DeferredRunnableTrigger<T> implements DeferredTrigger<T> {

  /**
   * A required future.
   */
  private final ScheduledFuture scheduledFuture;

  /**
   * A flag to ensure that the future can only be stopped once.
   */
  private final AtomicBoolean stillRunning;

  /**
   * Creates a {@link DeferredRunnableTrigger} from a scheduled future.
   *
   * <p>The possibility that {@link #fire(Context)} is outright called on instances of this
   * class will cause an {@link UnsupportedOperationException}.
   *
   * @param scheduledFuture of scheduled runnable. Cannot be null or done
   *
   * @throws NullPointerException if the future is null
   * @throws IllegalStateException if the future is done
   */
  DeferredRunnableTrigger(ScheduledFuture scheduledFuture) {

    // One constraint ensures that at this point the future is still running
    this.scheduledFuture =
        Preconditions.checkNotNull(scheduledFuture, "null scheduledFuture");

    // A finished future cannot be cancelled, so creation fails rather than yielding a trigger that
    // claims to be running.
    Preconditions.checkState(!scheduledFuture.isDone(), "scheduledFuture must not be done");
    // isDone is read again: if the future completes between the check and this line, the flag
    // starts false and stop does nothing.
    stillRunning = new AtomicBoolean(!scheduledFuture.isDone());
  }

  /**
   * Do not call this method. This type of trigger does not support this method because it is a
   * deferred scheduled version of a {@link RunnableTrigger}, which has its own fire logic
   * encapsulated in its implementation of {@link Runnable#run()}.
   *
   * Use {@link #stop()} to indirectly stop this trigger and simultaneously cancel the enclosed
   * {@link ScheduledFuture}.
   *
   * @return this will always throw an {@link UnsupportedOperationException}. If a return type is
   *      expected, {@link RunnableTrigger} should be used instead
   *
   * @see #stop()
   * @see DeferredRunnableTriggerFactory#createRunnableTrigger(Endpoint, Trigger)
   */
  @Override
  public T fire(Context context) {
    // Firing belongs to the scheduled runnable; this object only controls cancellation.
    throw new UnsupportedOperationException(
        "This trigger '" + this + "' does not support direct calls " +
        "to 'fire' on context '" + context + "'. The constructor arg 'scheduledFuture' is expected "
        + "to handle this logic");
  }

  /**
   * Stops {@link #fire(Context)} by cancelling the underlying {@link #scheduledFuture}
   */
  @Override
  public void stop(Runnable callback) {

    // compareAndSet lets exactly one caller through, across threads. Later or concurrent callers
    // return without cancelling and without running their callback. The winner cancels with
    // interruption, then runs its callback on its own thread; a null callback throws only after
    // the cancel.
    if (!stillRunning.compareAndSet(true, false)) {

      // Already stopped (idempotence) or unable to stop (another thread must desired to stop,
      // so only this thread alone should be bothered to invoke the callback)
      return;
    }

    // Found as running before and now set it to not running
    scheduledFuture.cancel(true);

    // Invoke the callback later on
    callback.run();
  }
}
