package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorates a trigger for a single endpoint.
 *
 *
 * @see TriggerInterceptor
 */

final class InterceptableTrigger<T> implements Trigger<T> {

  /**
   * An internal logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(InterceptableTrigger.class);

  /**
   * Required trigger to which the interceptors will wrap. Cannot be null.
   */
  private final Trigger<T> delegate;

  /**
   * Required single endpoint to which the wrapped trigger is related to. Cannot be null.
   */
  private final Endpoint endpoint;

  /**
   * Interceptors set on this trigger. Cannot be null.
   */
  private final TriggerInterceptor[] interceptors;

  /**
   * Prepares a trigger delegation for a single endpoint, optionally intercepted by an array of
   * interceptors that are executed with respect to a trigger and log the event at different stages.
   *
   * @param delegate to which the interceptors will wrap. Generates a call request to it under the
   *      realm of the interceptors
   * @param endpoint to which the wrapped trigger is related to
   * @param interceptors on this trigger to any endpoint
   *
   * @throws NullPointerException if delegate, endpoint or interceptors are null
   */
  InterceptableTrigger(
      Trigger<T> delegate,
      Endpoint endpoint,
      TriggerInterceptor[] interceptors) {

    this.delegate =
        Preconditions.checkNotNull(delegate, "null delegate");

    this.endpoint =
        Preconditions.checkNotNull(endpoint, "null endpoint");

    // The array is kept by reference, not copied. Its order sets the preFire order and the reverse
    // order for all other hooks; an empty array makes fire a plain delegate call.
    this.interceptors =
        Preconditions.checkNotNull(interceptors);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public T fire(Context context) {

    // Order: preFire hooks, delegate, success hooks. A throw from any of them goes to the failure
    // hooks, and afterCompletion runs in every case, including an aborted fire.
    try {

      // Abort early on false pre-conditions
      if (!applyPreFire(context, endpoint)) {

        // Stop here (further fire is only trusted to the fire-interceptor chain)
        return null;
      }

      // Reached only if every preFire returned true; an aborted fire returns null, the same as a
      // delegate that returns null.
      T result = delegate.fire(context);

      // Successful post-conditions
      applyPostFireSuccess(context, endpoint, result);

      // A throw from a postFireSuccess hook is caught below, so failure hooks may run after some
      // success hooks already ran.
      return result;

    } catch (Throwable ex) {

      // Failed post-condition (still throws exception that caused-it)
      throw applyPostFireFailed(context, endpoint, ex);

    } finally {

      // Always notified, whether the trigger succeeded, failed or was aborted
      afterCompletion(context, endpoint);
    }
  }

  @Override
  public String toString() {

    return "Intercepted '" + this.delegate + '\'';
  }

  /**
   * Pre-interceptors from first to last
   * @param context a required application context
   * @param endpoint the endpoint that triggers the call
   *
   * @return true if all interceptors say yes (early-stop would prevent higher level interceptors
   *     to receive notification if a lower level interceptor stops at mid-way)
   */
  private boolean applyPreFire(Context context, Endpoint endpoint) {

    for (TriggerInterceptor interceptor : this.interceptors) {

      // Interceptors after the first false are never asked, yet every interceptor still receives
      // afterCompletion.
      if (!interceptor.preFire(context, endpoint)) {

        // Stop early (like a conjunction search for a positive truth)
        return false;
      }
    }

    return true;
  }

  /**
   * Post-interceptors from last to first.
   *
   * @param context a required application context
   * @param endpoint the endpoint that triggers the call
   * @param result a possibly-null reference to the result
   */
  private void applyPostFireSuccess(Context context, Endpoint endpoint, T result) {

    // Reverse order, so the first interceptor sees the result last, like the outermost of nested
    // calls.
    for (int i = this.interceptors.length - 1; i >= 0; i--) {

      // Lower-order test-case pass before calling higher-level checks
      TriggerInterceptor interceptor = this.interceptors[i];

      logger.trace("Executing interceptor '{}' after trigger success on context '{}' " +
          "for endpoint '{}'", interceptor, context, endpoint);

      interceptor.postFireSuccess(context, endpoint, result);
    }
  }

  /**
   * Post-interceptors from last to first.
   *
   * @param context a required application context
   * @param endpoint the endpoint that triggers the call
   * @param throwable the exception that was thrown by the delegate
   *
   * @return the transformed original exception
   */
  private RuntimeException applyPostFireFailed(
      Context context, Endpoint endpoint, Throwable throwable) {

    for (int i = this.interceptors.length - 1; i >= 0; i--) {

      // Each interceptor may replace the throwable passed on to the next one
      TriggerInterceptor interceptor = this.interceptors[i];

      logger.trace("Executing interceptor '{}' after trigger failed on context '{}' " +
          "for endpoint '{}'", interceptor, context, endpoint);

      // Each hook receives the previous hook's return; a null return is passed on, and a final
      // null is wrapped as new RuntimeException(null).
      throwable = interceptor.postFireFailed(context, endpoint, throwable);
    }

    if (throwable instanceof RuntimeException) {
      // Unchecked exceptions are rethrown as they are; checked exceptions and Errors are wrapped
      // in a RuntimeException.
      return (RuntimeException) throwable;
    }

    // Preserve the original exception
    return new RuntimeException(throwable);
  }

  /**
   * Post-interceptors from last to first.
   *
   * @param context a required application context
   * @param endpoint the endpoint that triggers the call
   */
  private void afterCompletion(Context context, Endpoint endpoint) {

    for (int i = this.interceptors.length - 1; i >= 0; i--) {

      TriggerInterceptor interceptor = this.interceptors[i];

      logger.trace("Executing interceptor '{}' after trigger completion on context '{}' " +
          "for endpoint '{}'", interceptor, context, endpoint);

      // A throw here leaves the finally block, replacing fire's result or exception and skipping
      // the remaining hooks.
      interceptor.afterCompletion(context, endpoint);
    }
  }
}
