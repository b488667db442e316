/*
 * InterceptableTrigger runs an array of TriggerInterceptors around a trigger's fire. Each recorder
 * writes its hook calls into events, and the tests compare that list with the expected order. They
 * cover the normal order of the hooks, a preFire that returns false, a failure passed along the
 * postFireFailed chain, and the per-thread timing from TriggerTimingInterceptor.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

/**
 * Job 6: intercepting and timing a fire.
 */
class InterceptableTriggerTest {

  private final Endpoint endpoint = new TestEndpoint(TestEndpoint.TYPE);

  /**
   * JUnit makes a new test instance for each test method, so the list starts empty in every test.
   */
  private final List<String> events = new ArrayList<>();

  /**
   * Records each hook as "name.hook"; its preFire answers {@code proceed}, and its postFireFailed
   * passes on what {@code onFailure} makes of the throwable it receives.
   */
  private TriggerInterceptor recorder(
      String name, boolean proceed, UnaryOperator<Throwable> onFailure) {
    return new TriggerInterceptor() {
      @Override
      public boolean preFire(Context context, Endpoint endpoint) {
        events.add(name + ".preFire");
        return proceed;
      }

      @Override
      public void postFireSuccess(Context context, Endpoint endpoint, Object result) {
        events.add(name + ".postFireSuccess " + result);
      }

      @Override
      public Throwable postFireFailed(Context context, Endpoint endpoint, Throwable throwable) {
        events.add(name + ".postFireFailed " + throwable.getMessage());
        return onFailure.apply(throwable);
      }

      @Override
      public void afterCompletion(Context context, Endpoint endpoint) {
        events.add(name + ".afterCompletion");
      }
    };
  }

  private Trigger<Object> intercepted(Trigger<Object> trigger, TriggerInterceptor... interceptors) {
    return new InterceptableTrigger<>(trigger, endpoint, interceptors);
  }

  @Test
  void runsPreFireFirstToLastAndPostHooksLastToFirst() {
    Trigger<Object> trigger = intercepted(context -> {
      events.add("fire");
      return "done";
    }, recorder("a", true, t -> t), recorder("b", true, t -> t));

    assertEquals("done", trigger.fire(Context.create()));
    // preFire runs first to last, while postFireSuccess and afterCompletion run last to first,
    // nesting the interceptors.
    assertEquals(List.of("a.preFire", "b.preFire", "fire", "b.postFireSuccess done",
        "a.postFireSuccess done", "b.afterCompletion", "a.afterCompletion"), events);
  }

  @Test
  void aFalsePreFireSkipsTheRestButNotAfterCompletion() {
    Trigger<Object> trigger = intercepted(context -> events.add("fire"),
        recorder("a", false, t -> t), recorder("b", true, t -> t));

    assertNull(trigger.fire(Context.create()));
    // Once a's preFire returns false, b's preFire, the fire and the success hooks are skipped and
    // the result is null, yet afterCompletion still runs for both, including b, whose preFire
    // never ran.
    assertEquals(List.of("a.preFire", "b.afterCompletion", "a.afterCompletion"), events);
  }

  @Test
  void aFailurePassesThroughThePostFireFailedChain() {
    RuntimeException replaced = new IllegalStateException("replaced");
    Trigger<Object> replacing = intercepted(context -> {
      throw new Error("error");
    }, recorder("a", true, t -> t), recorder("b", true, t -> replaced));

    assertSame(replaced, assertThrows(RuntimeException.class,
        () -> replacing.fire(Context.create())));
    // b turns the Error into replaced, a receives replaced, and what the last hook in the chain
    // returns is what the fire throws.
    assertEquals(List.of("a.preFire", "b.preFire", "b.postFireFailed error",
        "a.postFireFailed replaced", "b.afterCompletion", "a.afterCompletion"), events);

    Error error = new Error("error");
    Trigger<Object> passing = intercepted(context -> {
      throw error;
    }, recorder("a", true, t -> t));
    RuntimeException thrown =
        assertThrows(RuntimeException.class, () -> passing.fire(Context.create()));
    // A throwable that is not a RuntimeException comes out wrapped in one, with the original as
    // its cause.
    assertSame(error, thrown.getCause());
  }

  @Test
  void timesTheFireOnItsThread() {
    // A one-element array lets the lambda store a value the test can read afterwards.
    long[] during = new long[1];
    Trigger<Object> trigger = intercepted(context -> {
      during[0] = TriggerTimingInterceptor.elapsed(TimeUnit.NANOSECONDS);
      return null;
    }, new TriggerTimingInterceptor());

    trigger.fire(Context.create());
    assertTrue(during[0] >= 0);
    // Outside a fire, elapsed on this thread returns -1.
    assertEquals(-1, TriggerTimingInterceptor.elapsed(TimeUnit.NANOSECONDS));
  }
}
