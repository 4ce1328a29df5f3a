/*
 * Declares the analytics operations: reading instance, screen and app ID strings, querying user
 * properties by origin as a list or map, logging events with Bundle parameters, removing or
 * setting properties, and reading a time value.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsBridge {
   String getAppInstanceId();

   String getCurrentScreenClass();

   String getCurrentScreenName();

   String getGmpAppId();

   int getMaxUserProperties(String origin);

   List getUserProperties(String origin, String name);

   Map getUserPropertiesMap(String origin, String name, boolean includeInternal);

   long getTimeMillis();

   void logEvent(String origin, String name, Bundle params);

   void logEventInternal(String origin, String name, Bundle params);

   void removeUserProperty(String name);

   void setConditionalUserProperty(Bundle properties);

   void setMinimumSessionDuration(String value);
}
