// Stand-in for a class of the outside ad SDK (not the real SDK) that the bundled obfuscated
// sources name: it has no members.
package com.google.a;

public class a_2 {
}
