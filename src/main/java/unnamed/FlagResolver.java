/*
 * Looks up flag values through a ContentResolver, either a batch of keys into a map or one flag as
 * a string.
 */
package unnamed;

import android.content.ContentResolver;

import com.google.android.gms.internal.measurement.zzgb;

import java.util.Map;

public interface FlagResolver {
    Map queryFlags(ContentResolver resolver, String[] keys, FlagQueryOptions paramRuleBackingMap) throws zzgb;

    String getFlagString(ContentResolver resolver, String flag) throws zzgb;
}
