package unnamed;

/** An error reported to an {@link AdSession}. */
public class SessionError {
}
