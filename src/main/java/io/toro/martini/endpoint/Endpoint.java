package io.toro.martini.endpoint;

/**
 * An inbound element whose events are reacted to by the triggers that a
 * {@link DeferredTriggerFactory} creates for it.
 *
 * <p>Endpoints and their types are supplied by the caller, usually by a protocol implementation.
 *
 * @see DeferredTriggerFactory#supports(Endpoint)
 */
public interface Endpoint {

  /**
   * Returns the type of this endpoint. {@link BaseDeferredTriggerFactory} compares it by reference
   * with the factory's {@link DeferredTriggerFactory#getTriggerType()}.
   *
   * @return the endpoint's type
   */
  Type type();

  /**
   * The kind of an endpoint, shared by an endpoint and the factory that creates its triggers.
   */
  interface Type {

    /**
     * Returns the key that names this type, as in a factory's {@code toString}.
     *
     * @return the type's key
     */
    String getKey();
  }
}
