// Stand-in for the outside nend ad SDK's banner view (not the real SDK): only the members the app
// calls. It shows nothing and loads over no network; a load simply succeeds without a callback.
// It keeps the listener it is given, as the SDK does, so a test can report a failed load.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
    /** The listener given to a(j); a test calls it to report a failed load. */
    public j listener;

    public NendAdView(Context context, String apiKey) {
        super(context);
    }

    /**
     * Sets the listener that hears about failed loads.
     */
    public void a(j listener) {
        this.listener = listener;
    }

    /**
     * Resumes loading ads. The stand-in always succeeds, so the listener is not called.
     */
    public void a() {
    }

    /**
     * Pauses loading ads.
     */
    public void b() {
    }
}
