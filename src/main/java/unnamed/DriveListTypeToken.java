/*
 * Captures the generic List of LastDrive type so Gson can deserialize it.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class DriveListTypeToken extends TypeToken<List<LastDrive>> {
}
