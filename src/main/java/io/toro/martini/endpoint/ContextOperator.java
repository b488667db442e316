package io.toro.martini.endpoint;

import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Strategy to modify a {@link Context} with certainty that it will be compatible with the next
 * {@link Trigger} within an arbitrary flow of composable triggers.
 */
interface ContextOperator extends UnaryOperator<Context> {

  /**
   * Returns all the map's keys along with the expected type of each value in the map.
   *
   * <p>The map may be empty
   *
   * @return a possibly-empty map from keys to object types.
   */
  Map<String, Class> getContextTypeMap();
}
