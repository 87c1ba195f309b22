// Stand-in for the outside nend ad SDK's banner view (not the real SDK): only the members the app
// calls. It shows nothing and loads over no network; a load simply succeeds without a callback.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
    public NendAdView(Context context, String apiKey) {
        super(context);
    }

    /**
     * Sets the listener that hears about failed loads. Loads never fail here, so it is not kept.
     */
    public void a(j listener) {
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
