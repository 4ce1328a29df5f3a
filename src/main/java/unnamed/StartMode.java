/*
 * Names four ways to start a suspend block and runs the block with its receiver and completion to
 * match the chosen mode.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public enum StartMode {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    StartMode() {
    }

    /**
     * Builds a new array on each call, so a caller can change it without affecting other callers.
     */
    public static final StartMode[] allValues() {
        return new StartMode[]{DEFAULT, LAZY, ATOMIC, UNDISPATCHED};
    }

    public final void start(SuspendBlock block, Object receiver, Completion completion) {
        switch (this) {
            case DEFAULT:
                Dispatch.dispatch(block, receiver, completion, null, 4, null);
                break;
            case ATOMIC:
                AtomicDispatch.start(block, receiver, completion);
                break;
            case UNDISPATCHED:
                UndispatchedRunner.run(block, receiver, completion);
                break;
            case LAZY:
                // a lazy start is not run here
                break;
            default:
                // All four constants are handled above, so no constant reaches this branch.
                throw new NoWhenBranchMatchedException();
        }
    }

    public final boolean isLazy() {
        return this == LAZY;
    }
}
