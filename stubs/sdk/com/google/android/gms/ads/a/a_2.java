// Stand-in for the outside ad SDK's network extras interface (not the real SDK): it has no
// members.
package com.google.android.gms.ads.a;

public interface a_2 {
}
