/*
 * Two-level string lookup: the outer map is keyed by a URI string or a predicate, and the inner
 * map by the key, optionally prefixed by a namespace.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;
import android.net.Uri;

public final class ResultLookup implements  UriResolver{
    public final SimpleArrayMap resultsByUri;

    public ResultLookup(SimpleArrayMap resultsByUri) {
        this.resultsByUri = resultsByUri;
    }

    @Override
    public final String lookupValue(Uri exact, String predicate, String namespace, String key) {
        // A non-null exact URI always wins, and the predicate is consulted only when the URI is
        // null; if both are null, the result is null.
        SimpleArrayMap entry = (SimpleArrayMap)(exact != null ? this.resultsByUri.get(exact.toString()) : (predicate == null ? null : this.resultsByUri.get(predicate)));
        // With namespace "ns" and key "id", the inner key is "nsid". A missing outer or inner
        // entry gives null.
        return entry == null ? null : ((String) entry.get((namespace == null) ? key : (namespace + key)));
    }
}
