// Stand-in for a class of the outside ad SDK (not the real SDK) that the bundled obfuscated
// sources extend: it has no members.
package com.google.ads.request;

public class a_2 {
    public a_2() {
    }
}
