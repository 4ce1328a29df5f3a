/*
 * Reflective signal task that, when given a view, calls a static method with the view, the display
 * metrics and two config flags. It parses the returned string and passes the chosen parsed fields
 * to the sink as one ViewSignals message.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewSignalAction extends ReflectiveSignalTask {

    public final View anchorView;

    public ViewSignalAction(final SignalEnvironment environment, final String packageName, final String desc, final SignalSink sink, final int sequenceId, final int actionIndex, final View targetView) {
        super(environment, "", "", sink, sequenceId, 57);
        anchorView = targetView;
    }

    @Override
    public final void execute() throws IllegalAccessException, InvocationTargetException {
        // With no target view, nothing is read or sent and the sink gets no call.
        if (anchorView != null) {
            // Both flags are read on every execute, so config changes apply from the next run;
            // they go to the reflected method and also decide which parsed fields are kept.
            Boolean includeOptional = (Boolean) ConfigService.registry().read(ConfigKeys.VIEW_SIGNALS_OPTIONAL);
            Boolean includingExtra = (Boolean) ConfigService.registry().read(ConfigKeys.VIEW_SIGNALS_EXTENDED);
            DisplayMetrics displayMetrics = this.environment.getContext().getResources().getDisplayMetrics();
            Method signalMethod = this.method;
            // The argument order must match the reflected method's parameter list, and the null
            // receiver requires that method to be static.
            Object[] objectArray = new Object[]{anchorView, displayMetrics, includeOptional, includingExtra};

            // Get target view description (uses reflection)
            String targetViewString = (String) signalMethod.invoke(null, objectArray);
            ViewSignalParser targetObject = new ViewSignalParser(targetViewString);

            // Create signal data builder
            ViewSignalsBuilder signalDataBuilder = ViewSignals.newBuilder();

            // Fill signal data
            signalDataBuilder.setFirstSignal(targetObject.firstSignal);
            // The three base signals are set on every run; the extended and optional ones are set
            // only when their flag is true.
            signalDataBuilder.setSecondSignal(targetObject.secondSignal);
            signalDataBuilder.setThirdSignal(targetObject.thirdSignal);
            // Add extra data if configured
            if (includingExtra) {
                signalDataBuilder.setExtendedSignal(targetObject.extendedSignal);
            }
            if (includeOptional) {
                signalDataBuilder.setOptionalSignal(targetObject.optionalSignal);
            }

            // Pass the signals on
            signalSink.acceptViewSignals((ViewSignals) signalDataBuilder.build());

        }
    }
}
