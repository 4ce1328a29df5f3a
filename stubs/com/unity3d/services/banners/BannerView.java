// Stand-in for Unity Ads' BannerView (com.unity3d.ads:unity-ads): a plain view with the word "Ad".
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows the word "Ad"; load reports onBannerLoaded on the main thread, nothing is fetched. */
public class BannerView extends FrameLayout {

    public interface IListener {
        void onBannerLoaded(BannerView view);

        void onBannerClick(BannerView view);

        void onBannerFailedToLoad(BannerView view, BannerErrorInfo info);

        void onBannerLeftApplication(BannerView view);

        void onBannerShown(BannerView view);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private IListener listener;
    private boolean destroyed;

    /**
     * The size argument is ignored in this stub, unlike the Unity Ads banner, which takes its
     * dimensions from it; here the view only holds a centred "Ad" label.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (destroyed) {
            return;
        }
        mainHandler.post(() -> {
            IListener current = listener;
            if (!destroyed && current != null) {
                current.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
