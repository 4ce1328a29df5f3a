/*
 * Obtains a MeasurementApi for the context and forwards input-event registrations to it.
 * initialize must run first, because it sets measurementManager and registerInputEvent calls
 * through that field. When MeasurementApi.from returns null, initialize returns a failed
 * AsyncResult rather than throwing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.InputEvent;

public final class MeasurementRegistrar {

  public final Context context;
  public MeasurementApi measurementManager;

  /** Creates a MeasurementRegistrar. */
  public MeasurementRegistrar(Context context) {
    this.context = context;
  }

  // Initialize the measurement manager
  public final AsyncResult initialize() {
    measurementManager = MeasurementApi.from(context);
    if (measurementManager == null) {
      return AsyncResults.failed(new IllegalStateException("MeasurementManagerFutures is null"));
    }
    return measurementManager.getApiStatus();
  }

  public final AsyncResult registerInputEvent(Uri uri, InputEvent inputEvent) {
    return measurementManager.register(uri, inputEvent);
  }
}
