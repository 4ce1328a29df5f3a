package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Builds the Gson used for the .geojson sidecar files. */
public final class GsonBuilderWrapper {

    private final GsonBuilder builder = new GsonBuilder();

    /** Keeps NaN and infinite coordinates instead of failing on them. */
    public GsonBuilderWrapper setup() {
        builder.serializeSpecialFloatingPointValues();
        return this;
    }

    public Gson build() {
        return builder.create();
    }
}
