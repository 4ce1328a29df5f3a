/*
 * Supplies one shared factory whose createExtractors ignores the URI and the map and returns a new
 * one-element array holding a fresh DefaultTrackExtractor on every call.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public final class ExtractorsFactory implements ExtractorProvider {
    public static final ExtractorsFactory INSTANCE = new ExtractorsFactory();

    private ExtractorsFactory() {
    }

    @Override
    public final TrackExtractor[] createExtractors(Uri uri, Map map) {
        int i = ExtractorDefaults.DEFAULT_FLAGS;
        return new TrackExtractor[]{new DefaultTrackExtractor()};
    }
}
