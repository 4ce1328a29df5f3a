/*
 * Gets a media duration by calling a reflected static method with the target's receiver and
 * storing the returned Long in the sink.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectedDurationTask extends BaseDurationTask {

  public ReflectedDurationTask(
      MediaProbe mediaProbe,
      String methodClassName,
      String methodName,
      TaskListener taskListener,
      int priority,
      int taskId) {
    super(
        mediaProbe,
        methodClassName,
        methodName,
        taskListener,
        priority,
        taskId);
  }

  @Override
  public final void execute() throws IllegalAccessException, InvocationTargetException {
    // Reset to -1 first, so that if invoke throws, the sink is left at -1 rather than holding an
    // older value.
    sink.setDurationMillis(-1L);
    Method method = this.durationMethod;
    Object parameter = target.getReceiver();
    Object result = method.invoke(null, parameter);
    sink.setDurationMillis((Long) result);
  }
}
