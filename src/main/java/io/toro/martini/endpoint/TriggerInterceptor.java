package io.toro.martini.endpoint;

/**
 * Observes the moments where a trigger just before its {@link Trigger#fire(Context)} event happens
 * or right after it.
 *
 * <p>Usually, multiple interceptors are used in such way that:<br>
 *
 * <strong>In the realm of pre-trigger:</strong><br>
 * Each interceptor's {@link #preFire(Context, Endpoint)} is executed in
 * an order from first to the last. If one of the interceptors false, it must not continue to the
 * next.<br>
 *
 * <strong>In the realm of post-trigger:</strong><br>
 * Each interceptor's {@code afterCompletion} methods are executed in an order from
 * last  to the first. By default, these methods do nothing, implementations must override them to
 * be able to received notifications at the trigger lifecycle which interest such task in the
 * execution after the trigger result is returned.
 *
 * <p>The first post-lifecycle that it is called in the non-errored invocation is:
 * <ul>
 *   <li>{@link #postFireSuccess(Context, Endpoint, Object)}, </li>
 * </ul>
 *
 * <p>The other is lifecycle is:
 * <ul>
 *    <li>{@link #postFireFailed(Context, Endpoint, Throwable)}.</li>
 * </ul>
 */
interface TriggerInterceptor {

  /**
   * Notifies and allows the process of a trigger before firing the call. This method's
   * is called before the endpoint's {@link Trigger} returns. Implementations that wish to halt
   * this execution should return {@code false}, which informs the calling iteration that it has
   * reached an end on its rail.
   *
   * <p>If multiple interceptors are applied, each interceptor will be executed in an order from
   * first to the last. If one of the interceptors {@code false}, it must not continue to the
   * next. Leaf-level interceptors, will relay on the information provided by the higher-level
   * ones, and thus have not-better power than a single interceptor can have.
   *
   * <p>By default, this method just returns {@code true}, meaning that lifecycle listeners that do
   * not override this method will not halt the processing queue of the subject's development.
   *
   * <p>Implementers should not usually interact with {@link Context#put(String, Object)} because
   * it may incur in performance penalties or lead to the concurrent modification exceptions.
   *
   * @param context required. Must not be null
   * @param endpoint that matches an inbound element. Must also not be null
   *
   * @return true if interceptors of a lower level can initiate their pre-trigger hook
   */
  default boolean preFire(Context context, Endpoint endpoint) {
    // Returning true lets the next interceptor, and after the last one the trigger, run. In
    // InterceptableTrigger a false return skips the later interceptors' preFire, the trigger and
    // both post-fire hooks, but afterCompletion still runs on every interceptor, including those
    // never asked. A throw from here is handled as a trigger failure: postFireFailed runs on all
    // interceptors from last to first, each receiving the previous one's returned throwable, then
    // afterCompletion runs too. The same applies when the trigger returns null; interceptors
    // cannot tell an aborted fire from a null result by the return value alone.
    return true;
  }

  /**
   * Notification after successful completion of the subject's parental the trigger.
   *
   * <p>If multiple interceptors are applied, each interceptor will be executed in an order from
   * last to the first.
   *
   * <p>If a false {@link #preFire(Context, Endpoint)} is returned this method will not be
   * in execution queue.
   *
   * <p>Implementers should not usually interact with {@link Context#put(String, Object)} because
   * it may incur in performance penalties or lead to the concurrent modification exceptions.
   *
   * @param context required. Must not be null
   * @param endpoint that matches an inbound element. Must also not be null
   * @param result a possibly-null object with the response of the execution
   */
  default void postFireSuccess(Context context, Endpoint endpoint, Object result) {
    // Do nothing
  }

  /**
   * Notification after unsuccessful completion of the subject's parental trigger.
   *
   * <p>If multiple interceptors are applied, each interceptor will be executed in an order from
   * last to the first.
   *
   * <p>Implementers should not usually interact with {@link Context#put(String, Object)} because
   * it may incur in performance penalties or lead to the concurrent modification exceptions.
   *
   * @param context required. Must not be null
   * @param endpoint that matches an inbound element. Must also not be null
   * @param throwable the parental trigger exception
   *
   * @return the throwable passed on to the next interceptor; by default the given one
   */
  default Throwable postFireFailed(Context context, Endpoint endpoint, Throwable throwable) {
    // Do nothing
    return throwable;
  }

  /**
   * Notification after completion of the subject's parental trigger.
   *
   * <p>If multiple interceptors are applied, each interceptor will be executed in an order from
   * last to the first.
   *
   * <p>Implementers should not usually interact with {@link Context#put(String, Object)} because
   * it may incur in performance penalties or lead to the concurrent modification exceptions.
   *
   * @param context required. Must not be null
   * @param endpoint that matches an inbound element. Must also not be null
   */
  default void afterCompletion(Context context, Endpoint endpoint) {
    // Do nothing
  }
}
