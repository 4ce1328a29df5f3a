/*
 * Exposes one SharedState, created when the class loads, through getInstance.
 */
package unnamed;

public abstract class SharedInstance {

    public static final SharedState INSTANCE = new SharedState();

    public static SharedState getInstance() {
        return INSTANCE;
    }

}
