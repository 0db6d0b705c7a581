// Stand-in for the ad network's SDK, which is not rebuilt here: no ads, so the count is 0.
package com.quavalor.saludosamigos;

import android.content.Context;

public class AdCounter {

    public static int getAdCount(Context context) {
        return 0;
    }
}
