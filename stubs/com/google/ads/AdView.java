/*
 * Stand-in for the AdMob SDK's AdView (com.google.ads, not served by any registry): a plain
 * TextView showing "Ad". No ad is fetched and the listener is
 * never called.
 */
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private AdListener mAdListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    /** No ad is ever received. */
    @Override
    public boolean isReady() {
        return false;
    }
}
