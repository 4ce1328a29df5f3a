/*
 * Loads and shows ads through AdController. Load results go to the AdWrapper built in the
 * constructor. Showing uses the inherited ad field and, while that field is null, reports a
 * not-loaded error through the error handler instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * An ad manager subclass.
 */
public class AdManager extends BaseAdLoader implements AdCallbacks {

    public AdManager(Context context, AdContext requestContext, AdConfig config, ErrorHandler errorHandler, AdFactory factory) {
        super(context, config, requestContext, errorHandler);
        eventCallback = new AdWrapper(factory, this);
    }

    @Override
    public void showAd(Activity activity) {
        Object ad = this.ad;
        if (ad != null) {
            ((AdController) ad).show(activity);
        } else {
            errorHandler.handleError(ErrorMapper.adNotLoaded(requestContext));
        }
    }

    @Override
    public void loadAd(AdRequest adRequest, AdRequestCallback adRequestCallback) {
        // Load results reach the wrapper's load callback rather than the adRequestCallback
        // argument.
        AdController.load(context, requestContext.getAdUnitId(), adRequest, ((AdWrapper) eventCallback).getLoadCallback());
    }
}
