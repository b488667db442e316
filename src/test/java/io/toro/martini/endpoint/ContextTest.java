/*
 * Checks that Context keeps entries like a map, with put and remove returning the previous value.
 * It also checks that a copy, and the map from asMap, are detached from the context they came
 * from.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job 1: keeping a trigger's context.
 */
class ContextTest {

  @Test
  void keepsEntries() {
    Context context = Context.create();
    assertTrue(context.isEmpty());

    assertNull(context.put("a", 1));
    assertEquals(1, (int) context.put("a", 2));
    assertTrue(context.containsKey("a"));
    assertEquals(2, (int) context.get("a"));
    assertEquals(Map.of("a", 2), context.asMap());

    assertEquals(2, (int) context.remove("a"));
    assertFalse(context.containsKey("a"));
    assertTrue(context.isEmpty());
  }

  @Test
  void givesDefaultsAndIndependentCopies() {
    Context context = Context.create();
    // A key mapped to null gets the default, just as an absent key does, unlike Map.getOrDefault,
    // which returns the stored null.
    context.put("null", null);
    assertEquals(5, (int) context.getOrDefault("null", 5));
    assertEquals(5, (int) context.getOrDefault("absent", 5));

    context.put("a", 1);
    Context copy = Context.copyOf(context);
    copy.put("a", 2);
    // Writing through asMap does not reach the context, so asMap can't be used to change it.
    context.asMap().put("b", 3);

    assertEquals(1, (int) context.get("a"));
    assertEquals(2, (int) copy.get("a"));
    assertFalse(context.containsKey("b"));
  }
}
