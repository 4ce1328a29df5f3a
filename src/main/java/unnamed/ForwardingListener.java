package unnamed;

/** Listener that hands every event to the hub's static delivery without a target. */
public final class ForwardingListener implements EventHub.Listener {

  /**
   * The subscription argument is not kept; every event goes out with a null target.
   */
  public ForwardingListener(EventHub.Subscription subscription) {}

  @Override
  public final void onEvent(HubEvent event) {
    EventHub.Delivery.deliver(null, event);
  }
}
