/*
 * Contract for objects that can report an associated Throwable cause.
 */
package app.error.cause;

public interface CauseProvider {

    Throwable getCause();
}
