package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the Pro screen has what it needs without a network (its prices and purchases are
 * known). Until then the main screen asks for a connection before opening it.
 */
public final class ProState {
    public static final AtomicBoolean ready = new AtomicBoolean(false);

    private ProState() {
    }
}
