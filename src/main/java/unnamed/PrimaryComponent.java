package unnamed;

/** First component handed out by a {@link ComponentProvider}. */
public interface PrimaryComponent {
}
