// Stand-in for the AIDE IDE's bridge that sends logcat to its debugger: that host is not here, so it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String debuggerPackage) {
    }
}
