/*
 * A StoppableTrigger is built with a name and a callback of its own. Its first stop runs that
 * callback and then the caller's, any later stop does nothing, and fire is always refused.
 * EmptyTrigger, by contrast, fires and returns null.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 7: stopping a trigger that cannot fire.
 */
class StoppableTriggerTest {

  @Test
  void stopsOnceWithItsCallbackFirstAndCannotFire() {
    List<String> calls = new ArrayList<>();
    StoppableTrigger<Object> trigger = new StoppableTrigger<>("t", () -> calls.add("own"));

    trigger.stop(() -> calls.add("caller's"));
    // The callback of a repeated stop must never run, so "again" stays out of the list.
    trigger.stop(() -> calls.add("again"));

    assertEquals(List.of("own", "caller's"), calls);
    assertThrows(UnsupportedOperationException.class, () -> trigger.fire(Context.create()));
    assertNull(EmptyTrigger.INSTANCE.fire(Context.create()));
  }
}
