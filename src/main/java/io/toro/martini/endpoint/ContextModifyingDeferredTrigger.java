package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import java.util.function.UnaryOperator;

/**
 * End-point decorator to provide a means to modify each {@link Context} at the firing
 * stage for all endpoints, usually with a composable strategy, and thus making available a
 * {@link ContextOperator} to all its implementing triggers.
 *
 * @see ContextModifyingDeferredTriggerFactory
 */
final class ContextModifyingDeferredTrigger<T> implements DeferredTrigger<T> {

  /**
   * A required trigger delegate. Cannot be null.
   */
  private final DeferredTrigger<T> delegate;

  /**
   * A required context transformer to modify the context. Cannot be null.
   */
  private final UnaryOperator<Context> transformer;

  /**
   * Creates a ContextModifyingDeferredTrigger.
   *
   * @param delegate the implementation that will consume the resulting context
   * @param transformer a required {@link UnaryOperator} of context implementations
   *
   * @throws NullPointerException if delegate or transformer are null
   */
  ContextModifyingDeferredTrigger(DeferredTrigger<T> delegate, UnaryOperator<Context> transformer) {

    // Both arguments are checked here, so a bad decorator fails on creation rather than on the
    // first fire.
    this.delegate =
        Preconditions.checkNotNull(delegate, "null delegate");

    // The delegate receives whatever the transformer returns, not the original context; the
    // transformer may modify the given instance or return a new one.
    this.transformer =
        Preconditions.checkNotNull(transformer, "null transformer");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public T fire(Context context) {

    // See wrapped Trigger instance (it might be incompatible with the transformer)
    return delegate.fire(transformer.apply(context));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop(Runnable callback) {

    // Stopping skips the transformer; the callback goes to the delegate unchanged, which decides
    // whether and on which thread it runs.
    delegate.stop(callback);
  }
}
