/*
 * Guava Function used as an error callback: apply logs an error naming the adapter and returns
 * null, whatever throwable it receives.
 */
package unnamed;

import com.google.common.base.Function;

public final class AdapterErrorHandler implements Function {
    public final String adapterName;
    
    public AdapterErrorHandler(String adapterName) {
        this.adapterName = adapterName;
    }

    @Override
    public final Object apply(Object throwable) {
        Throwable error = (Throwable) throwable;
        ErrorReporter.logError("Error calling adapter: ".concat(String.valueOf(this.adapterName)));
        return null;
    }
}
