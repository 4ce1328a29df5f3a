/*
 * Reads the two integer fields from a JSON object, and the constructor throws JSONException if
 * either is missing or not numeric.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuantityLimits {
    public QuantityLimits(JSONObject object) throws JSONException {
        object.getInt("maximumQuantity");
        object.getInt("remainingQuantity");
    }
}
