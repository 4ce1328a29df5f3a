package unnamed;

import android.util.ArrayMap;

import java.util.Map;
import java.util.Set;

/**
 * Class for storing a mapping of keys and tag values for attaching information about a capture.
 */
public class TagBundle {
    public static final TagBundle EMPTY = new TagBundle(new ArrayMap<>());
    public final Map<String, Object> tags;

    public TagBundle(final Map<String, Object> tags) {
        this.tags = tags;
    }

    /**
     * Create an empty TagBundle.
     */
    public static TagBundle empty() {
        return EMPTY;
    }

    /**
     * Create a TagBundle from an existing TagBundle.
     *
     * @param tagBundle a TagBundle used to create a new TagBundle.
     */
    public static TagBundle copyOf(final TagBundle tagBundle) {
        ArrayMap<String, Object> tags = new ArrayMap<>();
        for (String key : tagBundle.keys()) {
            tags.put(key, tagBundle.get(key));
        }
        return new TagBundle(tags);
    }

    /**
     * Get the tag value associated with the key.
     *
     * @param key A key is used to find tag value from the TagBundle.
     */
    public Object get(String key) {
        return tags.get(key);
    }

    /**
     * Get all the keys in the TagBundle.
     */
    public Set<String> keys() {
        return tags.keySet();
    }

    @Override
    public final String toString() {
        return "android.hardware.camera2.CaptureRequest.setTag.CX";
    }
}
