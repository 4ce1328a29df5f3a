/*
 * Configures an af4 from a ze4 in its constructor, passing each of config's eleven values to an
 * inherited method and calling A and z with true. E looks up the view in ov8.a and hands the
 * result to ar4.a.
 */
package unnamed;

import android.view.View;

import java.util.Map;

public final class TransitionSetup extends af4 {
    public final ze4 config;

    public TransitionSetup(ze4 config) {
        this.config = config;

        this.w(config.d());
        this.y(config.f());
        this.u(config.b());
        this.x(config.e());
        this.v(config.c());
        this.t(config.a());
        this.C(config.h());
        this.D(config.i());
        this.B(config.g());
        this.J(config.k());
        this.A(true);
        this.z(true);
        this.K(config.j());
    }

    @Override
    public final void E(View view, Map sharedElements, Map incomingNames){
        ar4.a(ov8.a.get(view));
    }
}
