// Stand-in for the outside ad SDK's banner view (not the real SDK): only the members the app
// calls. It shows nothing and loads over no network; a load simply succeeds without a callback.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener that hears about failed loads. Loads never fail here, so it is not kept.
     */
    public void a(f listener) {
    }

    /**
     * Loads an ad for the request. The stand-in always succeeds, so the listener is not called.
     */
    public void a(c_2 request) {
    }

    /**
     * Destroys the view's ad.
     */
    public void a() {
    }

    /**
     * Pauses the view's ad.
     */
    public void b() {
    }

    /**
     * Resumes the view's ad.
     */
    public void c() {
    }
}
