package unnamed;

import java.io.Closeable;

/** Base class for closeable types. */
public abstract class CloseableBase implements Closeable {}
