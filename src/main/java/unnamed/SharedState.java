package unnamed;

/** The state {@link SharedInstance} shares. */
public class SharedState {
}
