package io.toro.martini.endpoint;

import java.util.Map;

/**
 * Generates future actions in the form of a {@link DeferredTrigger} whose task is to produce an
 * applicable value by calling
 * {@link DeferredTrigger#fire(Context)} on every trigger that is developed under the type
 * implemented by this class.
 *
 * <p>A trigger concept is based on a timer element that can be controlled via a
 * any implementation control flags passed to the context, or by outside application callbacks.
 * This also includes triggers that do not recur over time, such as an HTTP endpoint which only
 * stops when the server is shut down.
 *
 * @see Trigger
 * @see DeferredTrigger
 * @see AutoCloseable
 * @see Endpoint
 */
public interface DeferredTriggerFactory<T extends Endpoint, R> extends AutoCloseable {

  /**
   * Returns true if the endpoint can be used to fire this trigger. Checking starts at the most
   * generic endpoint and descends to the most specific subtype.
   *
   * <p>Many trigger implementations may be provided in the implementing factory, while a single
   * factory yields triggers that are entirely similar and want to be opaque.
   *
   * @param endpoint a generic endpoint. It may be null.
   *
   * @return true only if the most specific endpoint type belongs to {@code this} generic factory.
   */
  boolean supports(Endpoint endpoint);

  /**
   * Creates a rather passive trigger to act upon a user-provided trigger. Calling
   * {@link DeferredTrigger#fire(Context)} on the created trigger may not have side effects
   * on the calling thread (i.e., never blocks).
   *
   * <p>It is always recommended to stop every trigger after finishing consumption of such
   * resource, by calling {@link DeferredTrigger#stop()}.
   *
   * <p>Note that trigger ending can occur 3 main ways:
   * <ul>
   *   <li>Naturally, the trigger can close itself whenever no more data is available.
   *   <li>By {@link DeferredTrigger#stop()} method
   *   <li>By the factory's trigger close method.
   * </ul>
   *
   * @param endpoint an object that informs the type of endpoint as specified in {@link T}
   * @param trigger an object responsible for reacting from events in the created trigger
   *
   * @return a trigger handler. It is strongly recommended to close the trigger after finishing its
   *     consumption
   */
  DeferredTrigger<R> create(T endpoint, Trigger<R> trigger);

  /**
   * Returns all the context keys along with the expected type of each context value.
   *
   * <p>Umbrella factories should provide an empty map
   *
   * @return a possibly-empty map from keys to object types.
   */
  Map<String, Class> getContextTypeMap();

  /**
   * Returns the trigger's type
   *
   * @return cannot be null
   */
  Endpoint.Type getTriggerType();

  /**
   * Terminates this factory. Although ill-desired, this factory's mechanisms may external
   * back-elements that must be terminated with as little disturbances to the completion of
   * the triggers that were generated.
   *
   * @throws Exception if anything goes wrong
   */
  @Override
  void close() throws Exception;
}
