/*
 * Routes callbacks to the presenter's view, casting presenter.view to PresenterView each time. A
 * received view handle or a generated plane is first attached to the host, and then the view is
 * refreshed. Received text goes to showMessage with the short toast duration, and events pass
 * straight to showEvent.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

public final class PresenterCallbacks extends BaseCallbacks {
    public final PresenterWrapper presenter;
    public final Host host;

    public PresenterCallbacks(Host host, PresenterWrapper presenter, ViewParams viewAccessor) {
        this.host = host;
        this.presenter = presenter;
    }

    @Override
    public final void onViewObtained(ViewHandle viewHandle) {
        View owner = (View) ContextHelper.unwrap(viewHandle);
        Host.attachView(this.host, owner);
        PresenterView view = (PresenterView) this.presenter.view;
        view.refresh();
    }

    @Override
    public final void onTextReceived(String intent) {
        PresenterView view = (PresenterView) this.presenter.view;
        view.showMessage(Toast.LENGTH_SHORT, intent);
    }

    @Override
    public final void onEventReceived(EventData event) {
        ((PresenterView) this.presenter.view).showEvent(event);
    }

    @Override
    public final void onPlaneGenerated(PlaneData plane) {
        Host.attachPlane(this.host, plane);
        PresenterView view = (PresenterView) this.presenter.view;
        view.refresh();
    }
}
