// Stand-in for Fabric (io.fabric.sdk.android, not served here): with() starts no kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
