// Stand-in for the outside +1 SDK's button (not the real SDK): only the members the app calls. It
// draws nothing and sends nothing.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the URL the button recommends. The stand-in sends nothing, so it is not kept.
     */
    public void a(String url) {
    }
}
