// Stand-in for the outside nend ad SDK's listener (not the real SDK): only the members the app
// calls.
package net.nend.android;

public interface j {
    /**
     * Called when a banner fails to load.
     */
    void f();
}
