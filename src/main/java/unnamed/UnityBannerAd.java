/*
 * Shows one banner ad from the Unity Ads SDK in a given container and reports the outcome to the
 * callback as an AdState. Without a network, start falls back at once. Otherwise it initializes
 * the SDK, and on success builds a dynamically sized BannerView, adds it to the container and
 * loads it. A loaded banner reports HIDE_DEFAULT, while a failed initialization or load goes
 * through finishAndFallback, which tears the banner down and reports FALLBACK. Teardown runs on
 * the main thread and sets destroyed, which turns resume into a no-op.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UnityBannerAd {
    public boolean destroyed;
    public boolean testMode;
    public BannerView bannerView;
    public final Activity activity;
    public final ViewGroup adViewContainer;
    public final String adUnitId;
    public final String gameId = "";
    public final Function1 callback;
    public final String tag;

    public final void start() {
        AppUtils.logDebug(tag, "start()");
        // Without a network no SDK call is made, and the callback gets FALLBACK right away.
        if (!AppUtils.hasNetwork(activity)) {
            callback.invoke(AdState.FALLBACK);
        } else {
            // The banner is built only inside the completion callback, so bannerView stays null
            // until initialization succeeds.
            UnityAds.initialize(activity, gameId, testMode, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    AppUtils.logDebug(UnityBannerAd.this.tag, "onInitializationComplete");
                    UnityBannerAd unityBannerAd = UnityBannerAd.this;
                    BannerView bannerView = new BannerView(UnityBannerAd.this.getActivity(), UnityBannerAd.this.adUnitId, UnityBannerSize.Companion.getDynamicSize(UnityBannerAd.this.getActivity()));
                    // The listener is attached before load is called, so the results of that load
                    // reach it.
                    bannerView.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView view) {
                            AppUtils.logDebug(UnityBannerAd.this.tag, "onBannerLoaded()");
                            // Only a successful load reports a state; click, leave-application and
                            // shown events are only logged.
                            UnityBannerAd.this.callback.invoke(AdState.HIDE_DEFAULT);
                        }

                        @Override
                        public void onBannerClick(BannerView view) {
                            AppUtils.logDebug(UnityBannerAd.this.tag, "onBannerClick()");
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView view, BannerErrorInfo info) {
                            AppUtils.logDebug(UnityBannerAd.this.tag, "onBannerFailedToLoad() " + (view != null ? view.getPlacementId() : null) + ": " + (info != null ? info.errorMessage : null));
                            // The logged placement id and message become null when the view or the
                            // info is null.
                            UnityBannerAd.this.finishAndFallback();
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView view) {
                            AppUtils.logDebug(UnityBannerAd.this.tag, "onBannerLeftApplication()");
                        }

                        @Override
                        public void onBannerShown(BannerView view) {
                            AppUtils.logDebug(UnityBannerAd.this.tag, "onBannerShown()");
                        }
                    });
                    // The field is set before the view is added and loaded, so from this point on
                    // a teardown can find and remove it.
                    unityBannerAd.bannerView = bannerView;
                    UnityBannerAd.this.getAdViewContainer().addView(UnityBannerAd.this.bannerView);
                    BannerView bannerView2 = UnityBannerAd.this.bannerView;
                    if (bannerView2 != null) {
                        bannerView2.load();
                    }
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    AppUtils.logDebug(UnityBannerAd.this.tag, "onInitializationFailed");
                    UnityBannerAd.this.finishAndFallback();
                }
            });
        }
    }

    /**
     * Removes the banner from its container, destroys it and marks this object destroyed; destroy
     * posts it to the main thread because it changes views.
     */
    final class DestroyBannerCallback extends Lambda implements Function0 {
        DestroyBannerCallback() {
            super(0);
        }

        @Override
        public Object invoke() {
            // BannerView is a ViewGroup, so it can be removed directly; a null field means no
            // banner was ever built.
            ViewGroup group = UnityBannerAd.this.bannerView;
            if (group != null) {
                UnityBannerAd.this.getAdViewContainer().removeView(group);
            }
            BannerView bannerView2 = UnityBannerAd.this.bannerView;
            if (bannerView2 != null) {
                bannerView2.destroy();
            }
            UnityBannerAd.this.destroyed = true;
            return Unit.INSTANCE;
        }
    }

    public final void resume() {
        // After teardown resume just returns; before teardown it only logs.
        if (this.destroyed) {
            return;
        }
        AppUtils.logDebug(this.tag, "resume()");
    }

    public UnityBannerAd(Activity act, ViewGroup viewGroup, String str, Function1 callback) {
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(viewGroup, "adViewContainer");
        Intrinsics.checkNotNullParameter(str, "");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.activity = act;
        this.adViewContainer = viewGroup;
        this.adUnitId = str;
        this.callback = callback;
        // Log lines use the simple class name as their tag.
        this.tag = getClass().getSimpleName();
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ViewGroup getAdViewContainer() {
        return this.adViewContainer;
    }

    public final void pause() {
        AppUtils.logDebug(this.tag, "pause()");
    }

    public final void destroy() {
        AppUtils.logDebug(this.tag, "destroy()");
        ThreadUtils.runOnMain(new DestroyBannerCallback());
    }

    /**
     * Pauses, requests teardown and then reports FALLBACK; the callback is invoked once teardown
     * is requested, whether or not ThreadUtils.runOnMain has run it yet.
     */
    public final void finishAndFallback() {
        AppUtils.logDebug(this.tag, "finishAndFallback()");
        pause();
        destroy();
        this.callback.invoke(AdState.FALLBACK);
    }
}
