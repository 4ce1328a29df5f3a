/*
 * Task that turns a captured stack trace into a string through a reflective static call and
 * records the outcome under a lock on a shared object. The constructor discards two strings and a
 * code and passes fixed values to gw5 instead. run does nothing when no trace was given.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class StackTraceReporter extends gw5 {
    public final StackTraceElement[] stackTrace;

    public StackTraceReporter(ku5 owner, String ignoredFirst, String ignoredSecond, hp5 builder, int index, int ignoredCode, StackTraceElement[] stackTrace) {
        // The fixed strings and 45 replace the ignored parameters, so only owner, builder and
        // index come from the caller.
        super(owner, "fxU2A2MjpZ4aJWGzXeMNURilSCaKosw3oXImrqnhSVmXB+tMi32JakdNlHCV3t0c", "+EF+l1eHEjuR445L5ETgD58eDQCcfhCypNm97kN1L/4=", builder, index, 45);
        this.stackTrace = stackTrace;
    }

    @Override
    public final void run() throws IllegalAccessException, InvocationTargetException {
        StackTraceElement[] trace = this.stackTrace;
        if (trace == null) {
            return;
        }
        // The whole array is passed as a single reflective argument.
        String value = (String) f.invoke(null, new Object[]{trace});
        bu5 result = new bu5(value);
        // Holding the lock on e keeps the w call and its matching a0 call together, so other
        // threads that also lock e cannot run between them.
        synchronized (e) {
            e.w(result.b);
            if (result.c) {
                // Status mapping: c true with d true gives 1, c true with d false gives 2, and c
                // false gives 3.
                e.a0(true != result.d.booleanValue() ? 2 : 1);
            } else {
                e.a0(3);
            }
        }
    }
}
