/*
 * Immutable value class for a process's name, pid, importance and default-process flag. Equality
 * and hashing cover all four fields, so two instances with the same values are interchangeable as
 * map keys.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessDetails {
    public final String processName;
    public final int pid;
    public final int importance;
    public final boolean isDefaultProcess;

    public ProcessDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        // Throws NullPointerException naming "processName" when it is null. This keeps
        // processName.hashCode() in hashCode from failing.
        Intrinsics.checkNotNullParameter(processName, "processName");
        this.processName = processName;
        this.pid = pid;
        this.importance = importance;
        this.isDefaultProcess = isDefaultProcess;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final int getPid() {
        return this.pid;
    }

    public final int getImportance() {
        return this.importance;
    }

    public final boolean isDefaultProcess() {
        return this.isDefaultProcess;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessDetails)) {
            return false;
        }
        ProcessDetails process = (ProcessDetails) other;
        return Intrinsics.areEqual(this.processName, process.processName) && this.pid == process.pid && this.importance == process.importance && this.isDefaultProcess == process.isDefaultProcess;
    }

    public int hashCode() {
        // Folds the fields with multiplier 31, the boolean counting as 1 or 0. For example, name
        // hash h, pid 2, importance 100 and true give ((h*31+2)*31+100)*31+1.
        return (((((this.processName.hashCode() * 31) + Integer.hashCode(this.pid)) * 31) + Integer.hashCode(this.importance)) * 31) + (this.isDefaultProcess ? 1 : 0);
    }

    public String toString() {
        return "ProcessDetails(processName=" + this.processName + ", pid=" + this.pid + ", importance=" + this.importance + ", isDefaultProcess=" + this.isDefaultProcess + ")";
    }
}
