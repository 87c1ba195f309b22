/*
 * Interface extending a_2 that adds no members.
 */
package com.google.a.a;

public interface c extends com.google.android.gms.ads.a.a_2 {
}
