/*
 * Stores a date, an extras object, a keyword set and a testing flag in final private fields,
 * exposing none of them. The set is kept by reference.
 */
package com.google.a.a;

import java.util.Date;
import java.util.Set;

public final class h {
    private final Date a;
    private final com.google.a.a_2 b;
    private final Set c;
    private final boolean d;

    public h(Date birthday, com.google.a.a_2 extras, Set keywords, boolean testing) {
        this.a = birthday;
        this.b = extras;
        this.c = keywords;
        this.d = testing;
    }
}
