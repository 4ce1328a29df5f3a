/*
 * Checked exception that carries only an optional message, passed to Exception.
 */
package cz.lannelor.dashcamtravel.exception;

public class NotWriteException extends Exception {

    public NotWriteException() {
    }

    public NotWriteException(String message) {
        super(message);
    }
}
