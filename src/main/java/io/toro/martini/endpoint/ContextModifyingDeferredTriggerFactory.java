package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A context endpoint factory will generate a trigger whose outcome is to modify the context just
 * before sending the result downstream.
 */
public final class ContextModifyingDeferredTriggerFactory<T extends Endpoint, R>
    extends DelegatingDeferredTriggerFactory<T, R> {

  /**
   * A required context operator. Cannot be null.
   */
  private final ContextOperator contextOperator;

  /**
   * Creates a ContextModifyingDeferredTriggerFactory.
   *
   * @param delegate the factory implementation that will create a delegation trigger, which
   *      will be subsequently wrapped by this factory
   * @param transformer the function to modify the context between triggering steps
   *
   * @throws NullPointerException if either delegate or transformer is null
   */
  public ContextModifyingDeferredTriggerFactory(
      DeferredTriggerFactory<T, R> delegate,
      ContextOperator transformer) {

    // Allowed to throw NPE
    super(delegate);

    // Set adapter transformer
    Preconditions.checkNotNull(transformer, "null context operator");
    // The operator's keys are merged into getContextTypeMap; ImmutableMap.Builder.build throws
    // IllegalArgumentException if the operator declares a key the delegate also declares.
    this.contextOperator = transformer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DeferredTrigger<R> create(T endpoint, Trigger<R> trigger) {

    // The delegate builds the trigger first and the wrapper then applies the operator on every
    // fire, before the context reaches that trigger.
    DeferredTrigger<R> delegate = super.create(endpoint, trigger);
    return new ContextModifyingDeferredTrigger<>(delegate, contextOperator);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Class> getContextTypeMap() {

    // Unite with the delegated factory
    return new ImmutableMap.Builder<String, Class>()
        .putAll(super.getContextTypeMap())
        .putAll(contextOperator.getContextTypeMap())
        .build();
  }
}
