/*
 * Checked exception that always takes a message and passes it unchanged to Exception.
 */
package cz.lannelor.dashcamtravel.exception;

public class OpenCameraException extends Exception {

    public OpenCameraException(String message) {
        super(message);
    }

}
