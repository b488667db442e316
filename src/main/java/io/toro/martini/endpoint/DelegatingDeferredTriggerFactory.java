package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * A generic base class whose sole purpose is to delegate all the method back to a delegate.
 *
 * @see ContextModifyingDeferredTriggerFactory
 */
class DelegatingDeferredTriggerFactory<T extends Endpoint, R>
    implements DeferredTriggerFactory<T, R> {

  /**
   * A required factory delegate. Cannot be null.
   */
  private final DeferredTriggerFactory<T, R> delegate;

  /**
   * A base constructor that sets the encapsulated delegate.
   *
   * @param delegate to be remotely used to delegate all the methods to. Cannot be null
   *
   * @throws NullPointerException if the delegate is null
   */
  DelegatingDeferredTriggerFactory(DeferredTriggerFactory<T, R> delegate) {

    // NPE is okay
    this.delegate = Preconditions.checkNotNull(delegate, "null delegate");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DeferredTrigger<R> create(T endpoint, Trigger<R> trigger) {
    // ContextModifyingDeferredTriggerFactory calls this through super and wraps the result.
    return this.delegate.create(endpoint, trigger);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Class> getContextTypeMap() {
    return this.delegate.getContextTypeMap();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Endpoint.Type getTriggerType() {
    return this.delegate.getTriggerType();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean supports(Endpoint endpoint) {
    return this.delegate.supports(endpoint);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws Exception {
    // Closing the wrapper closes the delegate, so a delegate shared by several wrappers is closed
    // by the first of them.
    this.delegate.close();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Uses the delegate's trigger type, so it throws if that is null; the hash is this wrapper's
    // identity hash.
    return this.getTriggerType().getKey() + "-Factory@" + Integer.toHexString(this.hashCode());
  }
}
