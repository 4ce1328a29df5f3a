package unnamed;

import org.json.JSONObject;

public final class JsonSignalListener implements JsonListener {
  public final WebViewBridge target;

  public JsonSignalListener(WebViewBridge target) {
    this.target = target;
  }

  /** Forwards the message to the target when the flag is enabled. */
  @Override
  public final void onJsonReceived(JSONObject message) {
    // Null messages are dropped, and the flag is read on every message.
    if (message != null) {
      if ((Boolean) FlagStore.getInstance().getValue(ConfigKeys.JSON_SIGNALS_ENABLED)) {
        this.target.receiveJson(message);
      }
    }
  }
}
