/*
 * Binds the platform TopicsManager taken from a Context to the TopicsManagerAdapter base class,
 * and converts TopicsRequestParams into a platform GetTopicsRequest. The request carries only the
 * SDK name and the flag for recording the observation.
 */
package unnamed;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;
import android.content.Context;

public final class TopicsManagerWrapper extends TopicsManagerAdapter {
    public TopicsManagerWrapper(Context context) {
        super(topicsManager(context));
    }

    private static TopicsManager topicsManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService(TopicsManager.class);
        // Throws when the context yields no TopicsManager, before the superclass ever receives
        // one.
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }

    @Override
    public GetTopicsRequest buildRequest(TopicsRequestParams request) {
        Intrinsics.checkNotNullParameter(request, "request");
        GetTopicsRequest build = TopicsRequestBuilder.newBuilder().setAdsSdkName(request.getAdsSdkName()).setShouldRecordObservation(request.shouldRecordObservation()).build();
        Intrinsics.checkNotNullExpressionValue(build, "Builder()\n            .s…ion)\n            .build()");
        return build;
    }
}
