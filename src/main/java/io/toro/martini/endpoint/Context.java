package io.toro.martini.endpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Contextual data to be made available to the triggers responsible for responding to
 * {@link Endpoint} inputs.
 *
 * <p>This interface is a {@link Map}-liked object with some {@link #getOrDefault(String, Object)}
 * and more important, the {@link #asMap()} methods with may be used to take a snapshot of the keys
 * and values.
 *
 * @see #asMap()
 * @see #getOrDefault(String, Object)
 */
public interface Context {

  /**
   * <p>A facility for {@link Map} implementations to define character string mappings, including an
   * optional <i>default mapping</i> to be returned if the key is not found in this map.
   *
   * <p>The behavior of this method is almost identical to {@code
   * map.containsKey(key) ? map.get(key) : defaultValue} with the difference being that in the case
   * of explicit mapping of {@code key} to {@code null}, {@code defaultValue} is returned as well.
   *
   * @param key the key whose associated value, or given default mapping, is to be returned
   * @param defaultValue the default mapping of the key
   *
   * @return the value to which the specified key is mapped, or {@code defaultValue} if this map
   *    contains no non-null mapping for the key
   */
  default <V> V getOrDefault(String key, V defaultValue) {
    // An absent key and a key mapped to null both yield the default, e.g. put("a", null) then
    // getOrDefault("a", 5) gives 5. The cast to V is unchecked, so a stored value of another type
    // fails with ClassCastException at the caller's assignment.
    V v = get(key);
    return ( v != null) ? v : defaultValue;
  }

  /**
   * Returns the value mapped by the given key or {@code null} if not mapped.
   *
   * <p>The type is inferred from the assignee's context at compile-time. This means that if the
   * type is unknown (e.g., because it was not registered with the current
   * {@link DeferredTriggerFactory} or because it was used to chain dependent factories), the
   * get operation may throw a {@code ClassCastException} when the assignee is declared to be a
   * type that does not match the stored value.
   *
   * <p>It is <b>strongly not recommended</b> to use this method outside the context of the
   * factories returned in {@link DeferredTriggerFactory#create(Endpoint, Trigger)}.
   *
   * @param key the context's key to be retrieved
   * @param <V> the expected type of the returned value
   *
   * @return the value mapped by the key. If the key does not exists, returns null
   */
  <V> V get(String key);

  /**
   * Returns true if the key has a mapped value.
   *
   * @param key the key to be checked
   *
   * @return true only if the key is in the internal mapping holding the context data
   */
  boolean containsKey(String key);

  /**
   * Maps the key with the value. If the key is mapped to a previous value, such value is replaced
   * and returned in the operation.
   *
   * @param key the key to be mapped
   * @param value the value to be mapped
   *
   * @return the old value or null if the key did not exists prior to this call.
   *     Note that if {@code value} was null and the key did not exists, null is also returned
   */
  <V> V put(String key, V value);

  /**
   * Removes the key if it has been mapped.
   *
   * @param key the key to be removed
   *
   * @return the value that was mapped to this key or null if no such key existed
   */
  <V> V remove(String key);

  /**
   * Returns true if no keys have been mapped
   *
   * @return true only if the internal map is empty
   */
  boolean isEmpty();

  /**
   * Returns a new in-memory copy of the internal map holding the context values
   *
   * @return a copy of the context map.
   */
  Map<String, Object> asMap();

  /**
   * Creates an empty context.
   *
   * @return a new empty context
   */
  static Context create() {
    // Each call returns a new, independent and mutable context.
    return new MapContext();
  }

  /**
   * Creates a copy of a source context.
   *
   * @param source a context to be copied in memory
   *
   * @return a new context holding a copy of the source's entries
   *
   * @throws NullPointerException if the context is null
   */
  static Context copyOf(Context source) {
    // Entries come from source.asMap(), so for a source that overrides asMap the copy holds what
    // that method returns. The copy is shallow: the map is new but values are shared with the
    // source. A null source throws NullPointerException.
    return new MapContext(new HashMap<>(source.asMap()));
  }
}
