/*
 * Declares one callback through which a session receives its reported errors.
 */
package unnamed;

public interface AdSession {
  void handleError(SessionError error);
}
