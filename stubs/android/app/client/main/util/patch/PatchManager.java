/*
 * Stand-in for the app's hot-patch check: the hot-patch service it asks for a newer patch can't
 * be had here, so a check only logs that it was asked for.
 */
package app.client.main.util.patch;

import android.util.Log;

public final class PatchManager {
    private PatchManager() {
    }

    public static void checkPatch() {
        Log.i("PatchManager", "patch check asked for; no hot-patch service here");
    }
}
