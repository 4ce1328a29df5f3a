/*
 * Checked exception with no fields of its own; its constructors only forward an optional message
 * or cause to Exception.
 */
package cz.lannelor.dashcamtravel.exception;

public class CouldContinueException extends Exception {

    public CouldContinueException() {
    }

    public CouldContinueException(String message) {
        super(message);
    }

    public CouldContinueException(Throwable throwable) {
        super(throwable);
    }
}
