package unnamed;

import android.net.Uri;

/** Looks up a value by content URI (or a predicate), namespace and key. */
public interface UriResolver {
    String lookupValue(Uri uri, String predicate, String namespace, String key);
}
