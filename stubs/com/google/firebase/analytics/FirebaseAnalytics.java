// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): keeps the user properties in memory; events go nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Records what the app reports; nothing leaves the device. */
public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    public static final class Event {
        public static final String ADD_TO_CART = "add_to_cart";

        private Event() {
        }
    }

    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * The event is discarded; Firebase Analytics records it and uploads it.
     */
    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            userProperties.put(name, value);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** The user properties set so far (for tests). */
    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return new LinkedHashMap<>(userProperties);
        }
    }
}
