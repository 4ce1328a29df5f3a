/*
 * Holds one h1d, set once at construction in a final field.
 */
package unnamed;

public final class StoreHolder {
   public final h1d store;

   public StoreHolder(h1d store) {
      this.store = store;
   }
}
