// Stand-in for the device's root shell ("su"): records each command and runs nothing on this machine.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in the device's root shell. Here: each command is recorded (read back with
 * {@link #getCommands()}), none is run, and the result is "no root" (false).
 */
public final class ShellUtils {

    private static final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    private ShellUtils() {
    }

    public static boolean runAsRoot(String command) {
        commands.add(command);
        return false;
    }

    public static List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public static void clearCommands() {
        commands.clear();
    }
}
