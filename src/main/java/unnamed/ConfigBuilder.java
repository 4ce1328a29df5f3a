/*
 * Abstract builder whose setters each return a ConfigBuilder so calls can be chained, ending in
 * build, which yields a g29.
 */
package unnamed;

import android.app.Activity;

public abstract class ConfigBuilder {
    public abstract ConfigBuilder setActivity(Activity activity);

    public abstract ConfigBuilder setListener(e5c listener);

    public abstract ConfigBuilder setTitle(String title);

    public abstract ConfigBuilder setUrl(String url);

    public abstract g29 build();
}
