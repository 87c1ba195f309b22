/*
 * Annotation type with elements a and b, neither with a default value.
 */
package com.google.a.a;

public @interface e {
    String a();

    boolean b();
}
