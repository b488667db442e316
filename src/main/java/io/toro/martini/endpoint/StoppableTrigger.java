package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * Creates an artificial trigger whose main goal is to replace a basic trigger that doesn't address
 * correctly the {@link #stop(Runnable)} semantics. This trigger is unable to fire though.
 *
 */
public class StoppableTrigger<T> implements DeferredTrigger<T> {

  /**
   * An optional name. May be null at the implementor discretion.
   */
  private final String name;

  /**
   * A required stop callback to put in effect when {@link #stop(Runnable)} is invoked. Cannot be
   * null.
   */
  private final Runnable stopCallback;

  /**
   * A property that determine whether this trigger is running
   */
  private final AtomicBoolean stillRunning;

  /**
   * Creates a StoppableTrigger with a name for debugging purposes
   *
   * @param name optional name
   * @param stopCallback cannot be null
   */
  public StoppableTrigger(String name, Runnable stopCallback) {

    this.name = name;
    this.stopCallback =
        Preconditions.checkNotNull(stopCallback, "null stop callback");

    // Starts as running; only the first stop call has any effect.
    this.stillRunning = new AtomicBoolean(true);
  }

  /**
   * Since this trigger is nothing more than a callback delegate, this will always throw an
   * {@link UnsupportedOperationException}.
   *
   * @param context a ignored parameter
   * @return this method always throws an {@link UnsupportedOperationException}
   */
  @Override
  public T fire(Context context) {
    throw new UnsupportedOperationException("");
  }

  @Override
  public void stop(Runnable callback) {

    // compareAndSet lets exactly one caller through, even across threads; the others return
    // without running either callback.
    if (!this.stillRunning.compareAndSet(true, false)) {
      return;
    }

    // The constructor's callback runs first, then the caller's. If the first throws, the second is
    // skipped, but the trigger stays stopped.
    this.stopCallback.run();
    callback.run();
  }

  @Override
  public String toString() {
    // A null or empty name falls back to Object's identity string.
    return Strings.isNullOrEmpty(name) ? super.toString() : name;
  }
}
