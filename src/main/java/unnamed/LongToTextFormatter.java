/*
 * Turns a long into text through AppUtils.formatFileSize, as a shared one-argument function that
 * unboxes any Number argument to long first.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LongToTextFormatter extends Lambda implements Function1 {
    public static final LongToTextFormatter INSTANCE = new LongToTextFormatter();

    public LongToTextFormatter() {
        super(1);
    }

    public final String format(long l) {
        return AppUtils.formatFileSize(l);
    }

    @Override
    public Object invoke(Object value) {
        return format(((Number) value).longValue());
    }
}
