package io.toro.martini.endpoint;

/**
 * An extended trigger that remotely unleashes business logic in an asynchronous fashion.
 *
 * <p>Unlike the {@link Trigger}, implementations of this interface feature an additional
 * {@link #stop(Runnable)} method, which ends the activity started by the trigger.
 *
 * @see Trigger
 * @see #stop()
 * @see #stop(Runnable)
 */
public interface DeferredTrigger<T> extends Trigger<T> {

  /**
   * Empty runnable that may be passed to {@link #stop(Runnable)}.
   *
   * @see #stop(Runnable)
   */
  Runnable NO_OP = () -> {};

  /**
   * {@inheritDoc}
   */
  @Override
  T fire(Context context);

  /**
   * Stops any further and best alive remoting activity by ending the session beforehand.
   * This is simply equivalent to calling {@code stop(NO_OP)}
   *
   * @see #stop()
   * @see #NO_OP
   * @see #stop(Runnable)
   */
  default void stop() {

    // This will be asynchronous with respect to the calling thread.
    // If the subject is concerned, then whoever called this trigger is done with it.
    stop(NO_OP);
  }

  /**
   * Similarly to {@link #stop()}, terminates {@link #fire(Context)}. This method differs from
   * the former in that it accepts a callback that is called just before terminating control back
   * to the caller thread.
   *
   * <p>Note: it is up to each implementation to invoke the callback on a different thread, on
   * the same thread or to not invoke it.
   *
   * @param callback after this trigger is stopped, the callback will be executed
   *
   * @throws NullPointerException if the callback is null
   * @see #stop()
   * @see #NO_OP
   */
  void stop(Runnable callback);
}
