package io.toro.martini.endpoint;

import java.util.Collections;
import java.util.Map;

/**
 * For a given endpoint type {@link T}, this abstract class supports the endpoint if it is a
 * subclass of {@link T} and the subclass passes {@link #doSupports(Endpoint)}.
 *
 *
 * @see Endpoint
 * @see DeferredTrigger
 */
public abstract class BaseDeferredTriggerFactory<T extends Endpoint, R>
    implements DeferredTriggerFactory<T, R> {

  /**
   * To be used to check whether {@link Endpoint#getClass()}
   * is a {@link Class#isAssignableFrom(Class)} of this endpoint type.
   *
   * In addition, subclasses may override {@link #doSupports(Endpoint)}.
   */
  final Class<T> endpointType;

  /**
   * The type is stored without a null check; a null type makes supports throw NullPointerException
   * for every non-null endpoint.
   */
  protected BaseDeferredTriggerFactory(Class<T> endpointType) {
    this.endpointType = endpointType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean supports(Endpoint endpoint) {

    // General rule for all factories
    if (endpoint == null) {
      // Null is rejected here, so doSupports never receives a null endpoint.
      return false;
    }

    // Check generic subclass type
    return endpointType.isAssignableFrom(endpoint.getClass()) && doSupports(endpoint);
  }

  /**
   * Factories may override this to provide supported context keys along with
   * their expected types.
   */
  @Override
  public Map<String, Class> getContextTypeMap() {
    return Collections.emptyMap();
  }

  /**
   * Subclasses may override this method to return true if the endpoint is supported. The default
   * behavior compares the trigger type in {@link #getTriggerType()} with the type directly
   * returned by {@link Endpoint#type()}.
   *
   * @param endpoint cannot be null
   *
   * @return true if this generic endpoint is supported
   */
  protected boolean doSupports(Endpoint endpoint) {
    // Reference comparison: the endpoint must return the very same type instance as this factory.
    return this.getTriggerType() == endpoint.type();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws Exception {
    // Do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Throws if getTriggerType returns null.
    return this.getTriggerType().getKey() + "-Factory@" + Integer.toHexString(this.hashCode());
  }
}
