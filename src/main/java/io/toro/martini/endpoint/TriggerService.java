/*
 * Declares lookups that resolve a trigger from a scheme and endpoint type, or an endpoint, plus
 * type metadata.
 */
package io.toro.martini.endpoint;

import java.util.Collection;
import java.util.Map;

public interface TriggerService<T> {

    Trigger<T> resolve(String scheme, Endpoint.Type type);

    Trigger<T> resolve(Endpoint endpoint);

    Collection<Endpoint.Type> resolveCompatibleTypes(String scheme);

    Map<String, Class> getTypeMap(Endpoint.Type type);
}
