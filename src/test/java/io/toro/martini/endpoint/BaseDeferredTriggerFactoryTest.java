/*
 * Checks how BaseDeferredTriggerFactory matches an endpoint: the endpoint must be an instance of
 * the class given to the constructor and return the very type object that getTriggerType returns.
 * FiringFactory fires the handler directly and records close, and
 * ContextModifyingDeferredTriggerFactoryTest reuses it as a delegate.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 3: matching an endpoint to its factory.
 */
class BaseDeferredTriggerFactoryTest {

  /**
   * A caller's factory whose triggers fire the handler directly and run the stop callback.
   */
  static class FiringFactory extends BaseDeferredTriggerFactory<TestEndpoint, Object> {

    /**
     * Set by close, so a wrapping factory's test can tell that close was forwarded.
     */
    boolean closed;

    FiringFactory() {
      // supports checks endpoints against this class, as the lambda endpoint in the second test
      // shows.
      super(TestEndpoint.class);
    }

    @Override
    public Endpoint.Type getTriggerType() {
      return TestEndpoint.TYPE;
    }

    @Override
    public DeferredTrigger<Object> create(TestEndpoint endpoint, Trigger<Object> trigger) {
      return new DeferredTrigger<>() {
        @Override
        public Object fire(Context context) {
          return trigger.fire(context);
        }

        @Override
        public void stop(Runnable callback) {
          callback.run();
        }
      };
    }

    @Override
    public void close() {
      closed = true;
    }
  }

  @Test
  void supportsAnEndpointOfItsClassAndType() {
    FiringFactory factory = new FiringFactory();

    assertTrue(factory.supports(new TestEndpoint(TestEndpoint.TYPE)));
    assertTrue(factory.getContextTypeMap().isEmpty());
    // Only the prefix is fixed: the type key "test", then "-Factory@".
    assertTrue(factory.toString().startsWith("test-Factory@"), factory.toString());
  }

  @Test
  void refusesNullAnotherClassAndAnotherType() {
    FiringFactory factory = new FiringFactory();
    // This endpoint has the right type object but is not a TestEndpoint, so it fails the class
    // check.
    Endpoint anotherClass = () -> TestEndpoint.TYPE;
    // Same key "test" but a different object; its refusal shows that types are compared by
    // reference, not by key.
    Endpoint.Type sameKey = () -> "test";

    assertFalse(factory.supports(null));
    assertFalse(factory.supports(anotherClass));
    assertFalse(factory.supports(new TestEndpoint(sameKey)));
  }
}
