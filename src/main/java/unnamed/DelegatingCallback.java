/*
 * Adapts mediation ad events to an optional RewardedAdListener. Eight events are forwarded: click,
 * load, failed load by code, video start, left application, open, close and reward. Each forward
 * wraps adId with RemoteObjectWrapper anew. When the delegate is null, every callback does
 * nothing. The remaining events are accepted and discarded.
 */
package unnamed;

public final class DelegatingCallback extends MediationListenerStub {
  public final AdAdapter adId;
  public final RewardedAdListener delegate;

  public DelegatingCallback(AdAdapter adId, RewardedAdListener delegate) {
    this.adId = adId;
    this.delegate = delegate;
  }

  @Override
  public final void onAdClicked() {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onAdClicked(RemoteObjectWrapper.wrap(adId));
    }
  }

  @Override
  public final void onAdFailedToLoad(int i) {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onAdFailedToLoad(RemoteObjectWrapper.wrap(adId), i);
    }
  }

  @Override
  public final void onVideoStart() {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      // The stub's onVideoStart maps onto the listener's onVideoStarted.
      delegate.onVideoStarted(RemoteObjectWrapper.wrap(adId));
    }
  }

  @Override
  public final void onAdLoaded() {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onAdLoaded(RemoteObjectWrapper.wrap(adId));
    }
  }

  @Override
  public final void onAdLeftApplication() {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onAdLeftApplication(RemoteObjectWrapper.wrap(adId));
    }
  }

  @Override
  public final void onAdOpened() {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onAdOpened(RemoteObjectWrapper.wrap(adId));
    }
  }

  @Override
  public final void onAdClosed() {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onAdClosed(RemoteObjectWrapper.wrap(adId));
    }
  }

  /**
   * Builds a new RewardBonus from the payload's type and amount. The payload must be non-null
   * whenever a delegate is set, since its accessors are called unconditionally inside the branch.
   */
  @Override
  public final void onRewarded(RewardPayload payload) {
    RewardedAdListener delegate = this.delegate;
    if (delegate != null) {
      delegate.onRewarded(
          RemoteObjectWrapper.wrap(adId),
          new RewardBonus(payload.type(), payload.amount()));
    }
  }

  /**
   * The show-failure and error-object or message variants of load failure stop here; only the
   * int-code onAdFailedToLoad reaches the delegate.
   */
  @Override
  public final void onAdFailedToShow(AdErrorInfo adError) {}

  @Override
  public final void onAdFailedToShowWithCode(int i) {}

  @Override
  public final void onAppEvent(String str, String str2) {}

  @Override
  public final void onVideoPlay() {}

  @Override
  public final void onUnconfirmedClickReceived(String str) {}

  @Override
  public final void onCustomClick(CustomTemplateAd ad, String str) {}

  @Override
  public final void onAdImpression() {}

  @Override
  public final void onVideoPause() {}

  /**
   * Rewards reach the delegate only through onRewarded; onRewardGranted is ignored.
   */
  @Override
  public final void onRewardGranted(RewardBonus payload) {}

  @Override
  public final void onVideoEnd() {}

  @Override
  public final void onUnconfirmedClickCancelled() {}

  @Override
  public final void onAdFailedToLoadWithError(AdErrorInfo adError) {}

  @Override
  public final void onAdFailedToLoadWithMessage(int code, String message) {}

}
