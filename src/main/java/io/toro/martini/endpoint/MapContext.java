/*
 * Keeps context entries in a private HashMap. The constructor copies the given map and asMap hands
 * out another copy, so no caller shares the internal map. get, put and remove cast the stored
 * value to the caller's inferred type without a check.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A {@link Context} that makes extensive use of a {@link Map} implemented type.
 */
final class MapContext implements Context {

  private final Map<String, Object> map;

  MapContext() {
    this(new HashMap<>());
  }

  MapContext(Map<String, Object> map) {
    // Copying means later changes to the argument map do not reach this context; a null map throws
    // NullPointerException.
    this.map = new HashMap<>(Preconditions.checkNotNull(map, "null map"));
  }

  @Override
  public boolean containsKey(String key) {
    return this.map.containsKey(key);
  }

  @Override
  public <V> V get(String key) {
    // The cast is unchecked, so storing a Path and assigning the result to a String fails with
    // ClassCastException at the caller.
    return (V) this.map.get(key);
  }

  @Override
  public <V> V put(String key, V value) {
    return (V) this.map.put(key, value);
  }

  @Override
  public <V> V remove(String key) {
    return (V) this.map.remove(key);
  }

  @Override
  public boolean isEmpty() {
    return this.map.isEmpty();
  }

  @Override
  public Map<String, Object> asMap() {
    // Changes to the returned copy never alter this context.
    return new HashMap<>(this.map);
  }

  @Override
  public int hashCode() {
    // Hash and equality depend only on the map contents.
    return Objects.hash(this.map);
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof MapContext)) {
      return false;
    }

    return MapContext.class.cast(obj).map.equals(this.map);
  }

  @Override
  public String toString() {
    return "Map{" + this.map + "}";
  }
}
