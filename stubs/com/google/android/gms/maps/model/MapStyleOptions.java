// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps): a map style, read from its JSON text.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {
    public MapStyleOptions(String json) {
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read resource " + resourceId, e);
        }
    }
}
