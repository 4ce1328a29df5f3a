/*
 * Callback that receives a single qv8 result through onResult.
 */
package unnamed;

public interface ResultListener {
    void onResult(qv8 result);
}
