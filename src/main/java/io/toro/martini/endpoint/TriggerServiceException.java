/*
 * Unchecked, package-private exception carrying a message and optionally the underlying cause.
 */
package io.toro.martini.endpoint;

class TriggerServiceException extends RuntimeException {

    TriggerServiceException(String message) { super(message); }

    TriggerServiceException(String message, Throwable cause) { super(message, cause);  }
}
