/*
 * Unchecked exception that carries only a message, with no cause.
 */
package unnamed;

public final class ResourceException extends RuntimeException {

  public ResourceException(String msg) {
    super(msg);
  }
}
