/*
 * ContextModifyingDeferredTriggerFactory wraps a delegate factory and a ContextOperator. These
 * tests check four things: each fire passes the context through the operator before it reaches the
 * handler; supports, getTriggerType and close reach the delegate; the context type map is the
 * union of the delegate's map and the operator's; and a key declared by both is refused.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Job 5: changing the context before each fire.
 */
class ContextModifyingDeferredTriggerFactoryTest {

  /**
   * A caller's operator: declares "user" and sets it on a copy of the context.
   */
  static final class UserOperator implements ContextOperator {

    /**
     * Holds the copy made by the latest apply, so the test can check that the handler received
     * exactly that object.
     */
    final AtomicReference<Context> last = new AtomicReference<>();

    @Override
    public Context apply(Context context) {
      // Writes go to a copy, so the context the caller passed to fire stays unchanged.
      Context copy = Context.copyOf(context);
      copy.put("user", "alice");
      last.set(copy);
      return copy;
    }

    @Override
    public Map<String, Class> getContextTypeMap() {
      return Map.of("user", String.class);
    }
  }

  /**
   * A delegate factory that declares the given context types.
   */
  private static BaseDeferredTriggerFactoryTest.FiringFactory declaring(Map<String, Class> types) {
    // Only the type map is overridden; firing, matching and the closed flag still come from
    // FiringFactory.
    return new BaseDeferredTriggerFactoryTest.FiringFactory() {
      @Override
      public Map<String, Class> getContextTypeMap() {
        return types;
      }
    };
  }

  @Test
  void appliesTheOperatorOnEveryFireAndForwardsToTheDelegate() throws Exception {
    BaseDeferredTriggerFactoryTest.FiringFactory delegate = declaring(Map.of("id", Integer.class));
    UserOperator operator = new UserOperator();
    ContextModifyingDeferredTriggerFactory<TestEndpoint, Object> factory =
        new ContextModifyingDeferredTriggerFactory<>(delegate, operator);
    TestEndpoint endpoint = new TestEndpoint(TestEndpoint.TYPE);

    AtomicReference<Context> received = new AtomicReference<>();
    // The handler returns the "user" entry, so the result proves that the operator ran before it.
    DeferredTrigger<Object> trigger = factory.create(endpoint, context -> {
      received.set(context);
      return context.get("user");
    });
    // Two fires show that the operator runs on every fire and not only the first; assertSame shows
    // the handler gets the operator's result rather than the original context.
    for (int i = 0; i < 2; i++) {
      assertEquals("alice", trigger.fire(Context.create()));
      assertSame(operator.last.get(), received.get());
    }

    // The delegate's {"id"→Integer} joined with the operator's {"user"→String}.
    assertEquals(Map.of("id", Integer.class, "user", String.class), factory.getContextTypeMap());
    assertTrue(factory.supports(endpoint));
    assertSame(TestEndpoint.TYPE, factory.getTriggerType());
    factory.close();
    assertTrue(delegate.closed);
  }

  @Test
  void refusesAKeyDeclaredByBoth() {
    // Both sides declare "user", so either building the factory or reading its map must throw
    // IllegalArgumentException.
    BaseDeferredTriggerFactoryTest.FiringFactory delegate = declaring(Map.of("user", Object.class));

    assertThrows(IllegalArgumentException.class,
        () -> new ContextModifyingDeferredTriggerFactory<>(delegate, new UserOperator())
            .getContextTypeMap());
  }
}
