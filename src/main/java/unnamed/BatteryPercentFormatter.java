/*
 * Formats a battery level as percent text, as a shared one-argument function; Integer.MAX_VALUE
 * gives "--%" and 42 gives "42%".
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BatteryPercentFormatter extends Lambda implements Function1 {
    public static final BatteryPercentFormatter INSTANCE = new BatteryPercentFormatter();

    public BatteryPercentFormatter() {
        super(1);
    }

    public final String format(int i) {
        return i == Integer.MAX_VALUE ? "--%" : i + "%";
    }

    @Override
    public Object invoke(Object value) {
        return format(((Number) value).intValue());
    }
}
