/*
 * Wraps a d_2 built from a width and a height. equals, hashCode and toString all delegate to the
 * wrapped d_2, so two instances are equal when their d_2 values are.
 */
package com.google.a;

import com.google.android.gms.ads.d_2;

public final class b {
    /**
     * Preset instances built through the private constructor, for example c from 320 by 50.
     */
    private static b b = new b(-1, -2);
    private static b c = new b(320, 50);
    private static b d = new b(300, 250);
    private static b e = new b(468, 60);
    private static b f = new b(728, 90);
    private static b g = new b(160, 600);
    private final d_2 a;

    private b(int width, int height) {
        this(new d_2(width, height));
    }

    public b(d_2 delegate) {
        this.a = delegate;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof b))
            return false;
        b otherSize = (b) other;
        return this.a.equals(otherSize.a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    @Override
    public final String toString() {
        return this.a.toString();
    }
}
