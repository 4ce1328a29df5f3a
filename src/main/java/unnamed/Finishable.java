/*
 * Extends WMCValue with one no-argument method, success.
 */
package unnamed;

public interface Finishable extends WMCValue {
   void success();
}
