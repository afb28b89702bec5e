// Stand-in for the mini-game SDK (com.bytedance.pangolin.empower.EPManager): starts nothing; its so is never installed.
package com.bytedance.pangolin.empower;

import android.content.Context;

public final class EPManager {
    public static void init(Context context, EPConfig config) {
    }

    public static boolean appbrandSoReady() {
        return false;
    }
}
