// Stand-in for the outside ad SDK's banner view (not the real SDK): only the members the app
// calls. It shows nothing and loads over no network; a load simply succeeds without a callback.
// It keeps the listener it is given, as the SDK does, and the last of its calls in state, so a
// test can report a failed load and see what the app asked of its banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /** The listener given to a(f); a test calls it to report a failed load. */
    public f listener;

    /** The last call: "loaded", "paused", "resumed" or "destroyed"; null before any. */
    public String state;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener that hears about failed loads.
     */
    public void a(f listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad for the request. The stand-in always succeeds, so the listener is not called.
     */
    public void a(c_2 request) {
        state = "loaded";
    }

    /**
     * Destroys the view's ad.
     */
    public void a() {
        state = "destroyed";
    }

    /**
     * Pauses the view's ad.
     */
    public void b() {
        state = "paused";
    }

    /**
     * Resumes the view's ad.
     */
    public void c() {
        state = "resumed";
    }
}
