/*
 * Class that cannot be instantiated, whose static a takes the value of c_2.a when the class is
 * initialized.
 */
package com.google.a;

import com.google.android.gms.ads.c_2;

public final class c {
    private static String a = c_2.a;

    private c() {
    }
}
