/*
 * Single-method callback that receives an OperationResult.
 */
package unnamed;

public interface ResultCallback {

  void onResult(OperationResult result);
}
