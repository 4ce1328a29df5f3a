/*
 * Resolves two class names once, at class load, and each falls back to a fixed string if its
 * lookup throws; it also records a boundary stack frame, and unwrapThrowable returns its argument
 * unchanged.
 */
package unnamed;

public abstract class CoroutineStackTraceHelper {
    public static final StackTraceElement creationStackTraceElement = new StackFrames().boundaryFrame();
    public static final String baseContinuationClassName;
    public static final String stackTraceRecoveryClassName;

    static {
        Object o1;
        Object o2;

        try {
            ResultValue.Companion companion = ResultValue.Companion;
            o1 = BaseContinuation.class.getCanonicalName();
            o1 = ResultValue.box(o1);
        } catch (Throwable e) {
            ResultValue.Companion companion = ResultValue.Companion;
            o1 = ResultValue.box(ResultFailures.createFailure(e));
        }

        // exceptionOrNull is non-null only for a boxed failure, so the literal replaces the name
        // only when getCanonicalName threw.
        if (ResultValue.exceptionOrNull(o1) != null) {
            o1 = "kotlin.coroutines.jvm.internal.BaseContinuationImpl";
        }

        baseContinuationClassName = (String) o1;

        try {
            // Normally this gives this class's own canonical name; the literal below is used only
            // on failure.
            o2 = CoroutineStackTraceHelper.class.getCanonicalName();
            o2 = ResultValue.box(o2);
        } catch (Throwable e) {
            ResultValue.Companion companion = ResultValue.Companion;
            o2 = ResultValue.box(ResultFailures.createFailure(e));
        }

        if (ResultValue.exceptionOrNull(o2) != null) {
            o2 = "kotlinx.coroutines.internal.StackTraceRecoveryKt";
        }

        stackTraceRecoveryClassName = (String) o2;
    }

    public static final Throwable unwrapThrowable(Throwable throwable) {
        return throwable;
    }
}
