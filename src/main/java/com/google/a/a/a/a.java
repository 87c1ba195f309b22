/*
 * Extends a_2 with public fields a and b, where b starts at -1.
 */
package com.google.a.a.a;

import com.google.ads.request.a_2;

public final class a extends a_2 {
    public String a;
    private String c = null;
    public int b = -1;
}
