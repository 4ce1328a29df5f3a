package unnamed;

/** Second component handed out by a {@link ComponentProvider}. */
public interface SecondaryComponent {
}
