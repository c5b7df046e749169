// Stand-in for a helper of the host program that reports a caught exception.
package com.facebook.react.views.view;

import android.util.Log;

public final class d_2 {
    public static void h1(Throwable e) {
        Log.w("d_2", e);
    }
}
