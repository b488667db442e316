package io.toro.martini.endpoint;

/**
 * The caller's part in the tests: an endpoint of a given type.
 */
record TestEndpoint(Endpoint.Type type) implements Endpoint {

  /**
   * A type whose key is "test".
   */
  static final Endpoint.Type TYPE = () -> "test";
}
