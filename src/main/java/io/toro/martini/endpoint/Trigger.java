package io.toro.martini.endpoint;

/**
 * Represents an operation that accepts a single-input and returns a single-result only
 * synchronously.
 *
 * <p>The operation is a {@link #fire(Context)} against this object and represents a
 * synchronous step that either a flow in a thread or a hardware interrupt after itself.
 *
 * <p>This is a functional interface whose the single non-default functional method is
 * {@link #fire(Context)}
 *
 * @param <T> the type of the trigger
 * @see #fire(Context)
 */
@FunctionalInterface
public interface Trigger<T> {

  /**
   * Kicks-off the inbound channel with data provided as a parameter, and returns the response.
   *
   * <p>The returning statement will have the value shipped by the incoming element as a result of
   * a ended preceding execution.
   *
   * @param context optional object to the current workflow state and environment
   *
   * @return a return value that must be handled on the caller side as an acknowledgement or for
   *     the chaining of operations.
   */
  T fire(Context context);
}
