package io.toro.martini.endpoint;

import java.util.HashMap;
import java.util.function.Supplier;

/**
 * Map implementation that returns the actual value of a map entry
 * if the value is a {@link Supplier}.
 *
 */
final class ValueSupplyingMap<K> extends HashMap<K, Object> {

    @Override
    @SuppressWarnings("unchecked")
    public Object get(final Object key) {
        final Object got = super.get(key);
        if (got instanceof Supplier) {
            // The supplier runs on every lookup, so repeated gets may yield different values.
            return ((Supplier) got).get();
        }

        return got;
    }

    @Override
    public Object getOrDefault(Object key, Object defaultValue) {
        Object got = super.getOrDefault(key, defaultValue);
        // A supplier yielding null falls back to defaultValue, unlike get, which returns that
        // null.
        if (got instanceof Supplier) {
            got = ((Supplier) got).get();
            if (got == null) {
                return defaultValue;
            }
        }

        return got;
    }
}
