/*
 * Resolves a key to a LookupEntry by trying maps in an order set by the request kind i. A hit in
 * the primary map is returned as is for any kind. Kind 1 falls back to a resolver from the
 * factory, and kind 4 falls back to the tertiary map and then the secondary map; any other kind
 * gives null. Fallback results are wrapped in a MappedEntry that turns each value into a
 * ResultWrapper.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class LookupResolver implements Resolver {
    public final LazyProvider factory;
    public final Map primaryMap;
    public final Map secondaryMap;
    public final Map tertiaryMap;
    public final OptionalDependency resolverFactory;

    public LookupResolver(Map map, Map map2, Map map3, LazyProvider provider, OptionalDependency dependency) {
        this.primaryMap = map;
        this.secondaryMap = map2;
        this.tertiaryMap = map3;
        this.factory = provider;
        this.resolverFactory = dependency;
    }

    @Override
    public final LookupEntry resolve(int i, String str) {
        LookupEntry entry = (LookupEntry) this.primaryMap.get(str);
        if (entry != null) {
            return entry;
        }
        if (i == 1) {
            // The fallback resolver is asked only when the optional dependency is present, and it
            // receives the same kind and key.
            if (this.resolverFactory.get() == null || (entry = ((Resolver) this.factory.get()).resolve(i, str)) == null) {
                return null;
            }
            return new MappedEntry(entry, obj -> new ResultWrapper((ResultItem) obj));
        }
        if (i != 4) {
            return null;
        }
        ListEntry listEntry = (ListEntry) this.tertiaryMap.get(str);
        if (listEntry != null) {
            return new MappedEntry(listEntry, obj -> new ResultWrapper((List) obj));
        }
        if ((entry = (LookupEntry) this.secondaryMap.get(str)) == null) {
            return null;
        }
        return new MappedEntry(entry, obj -> new ResultWrapper((ResultItem) obj));
    }
}
