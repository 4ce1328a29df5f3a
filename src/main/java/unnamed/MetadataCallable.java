/*
 * Builds, rather than runs, an InternalCommand named internal.appMetadata whose task is a
 * MetadataTask for the held source and key.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class MetadataCallable implements Callable {
    public MetadataSource source;
    public String key;

    public MetadataCallable(MetadataSource metadataSource, String str) {
        this.source = metadataSource;
        this.key = str;
    }

    @Override
    public final Object call() {
        // The fields are read when call runs, so any change made to them before then is used.
        MetadataSource metadataSource = this.source;
        String str = this.key;
        return new InternalCommand("internal.appMetadata", new MetadataTask(metadataSource, str));
    }
}
