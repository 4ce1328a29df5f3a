/*
 * Verbose logging helpers that write nothing unless isVerboseLoggable passes.
 */
package unnamed;

import android.util.Log;

import java.util.Iterator;

public abstract class VerboseLog extends AppLog {
  public static void logVerbose(String s) {
    if (isVerboseLoggable()) {
      // Long messages are logged in chunks
      if ((s != null) && (s.length() > 4000))
      {
        // Only messages over 4000 characters are split with AppLog.chunker, and each piece goes
        // out as its own log call; shorter messages go out in a single call.
        Iterator chunks = AppLog.chunker.split(s).iterator();
        if (chunks.hasNext())
        {
          Log.v("", (String)chunks.next());
          while (chunks.hasNext()) {
            Log.v("", (String)chunks.next());
          }
        }
      }
      else
      {
        Log.v("", s);
      }
    }
  }
  
  public static void logVerboseThrowable(String s, Throwable e) {
    if (isVerboseLoggable()) {
      Log.v("", s, e);
    }
  }
  
  public static boolean isVerboseLoggable() {
    // Both the inherited level check and the verboseLogging flag must pass.
    return (isLoggable(2)) && ((Boolean)GadsLogFlags.verboseLogging.get()).booleanValue();
  }
}
