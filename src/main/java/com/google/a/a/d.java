/*
 * Interface extending b that adds one method c returning a View.
 */
package com.google.a.a;

import android.view.View;

public interface d extends b {
    View c();
}
