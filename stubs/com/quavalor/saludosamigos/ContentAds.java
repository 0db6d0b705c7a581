// Stand-in for the ad network's SDK, which is not rebuilt here: no ads, so the ad area stays empty and hidden.
package com.quavalor.saludosamigos;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class ContentAds {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
