// Stand-in for the ad service, which this project doesn't rebuild: it places no ad.
package com.quavitix.whiteandgoldwallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {

    public static void showBanner(Activity activity, LinearLayout container) {
    }
}
