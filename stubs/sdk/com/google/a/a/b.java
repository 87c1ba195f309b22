// Stand-in for an interface of the outside ad SDK (not the real SDK) that the bundled obfuscated
// sources extend: it has no members.
package com.google.a.a;

public interface b {
}
