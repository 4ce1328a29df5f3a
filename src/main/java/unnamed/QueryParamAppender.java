/*
 * Ignores its input and completes at once with the builder's URL after appending one query
 * parameter.
 */
package unnamed;

import android.net.Uri;

public final class QueryParamAppender implements AsyncFunction {
    public final Uri.Builder uriBuilder;

    public QueryParamAppender(Uri.Builder uriBuilder) {
        this.uriBuilder = uriBuilder;
    }

    @Override
    public final ListenableFuture buildUrl(Object input) {
        Uri.Builder builder = this.uriBuilder;
        // The builder is shared, so each call appends the parameter again. The name comes from
        // config, and the value is always 12.
        builder.appendQueryParameter((String) ConfigService.get().getValue(ConfigKeys.APPENDED_PARAM_KEY), "12");
        return Futures.completed(builder.toString());
    }
}
