/*
 * Forwards every Context operation to one wrapped context, so a subclass can override only the
 * methods it needs while all entries stay in the delegate. getOrDefault is not overridden; its
 * default goes through get, which is forwarded too. Equality, hash and text form are all taken
 * from the delegate.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Objects;

/**
 * A context that delegates all the method to another instance.
 */
class DelegatingContext implements Context {

  /**
   * A required, delegated instance. Cannot be null.
   */
  private final Context delegate;

  /**
   * A null delegate fails here with a NullPointerException, not later on the first forwarded call.
   */
  DelegatingContext(Context delegate) {
    this.delegate = Preconditions.checkNotNull(delegate, "null delegate");
  }

  @Override
  public boolean containsKey(String key) {
    return this.delegate.containsKey(key);
  }

  @Override
  public <V> V get(String key) {
    return this.delegate.get(key);
  }

  @Override
  public <V> V put(String key, V value) {
    return this.delegate.put(key, value);
  }

  @Override
  public <V> V remove(String key) {
    return this.delegate.remove(key);
  }

  @Override
  public boolean isEmpty() {
    return this.delegate.isEmpty();
  }

  @Override
  public Map<String, Object> asMap() {
    return this.delegate.asMap();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.delegate);
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == this) {
      return true;
    }

    // The instanceof check accepts subclasses, so any two DelegatingContext instances are equal
    // when their delegates are equal, whatever their concrete class.
    if (!(obj instanceof DelegatingContext)) {
      return false;
    }

    return Objects.equals(this.delegate, DelegatingContext.class.cast(obj).delegate);
  }

  @Override
  public String toString() {
    return "Delegate{" + this.delegate.toString() + "}";
  }
}
