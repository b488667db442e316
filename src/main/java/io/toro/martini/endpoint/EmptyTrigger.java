package io.toro.martini.endpoint;

/**
 * A trigger that does nothing at all and always returns {@code null}.
 */
enum EmptyTrigger implements Trigger<Object> {

  INSTANCE
  ;

  @Override
  public Void fire(Context context) {
    // Void narrows the Object return type, so null is the only possible result.
    return null;
  }
}
