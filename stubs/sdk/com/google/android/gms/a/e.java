// Stand-in for an interface of the outside SDK (not the real SDK) that the bundled obfuscated
// sources implement: it adds no members to IInterface.
package com.google.android.gms.a;

import android.os.IInterface;

public interface e extends IInterface {
}
