/*
 * Stand-in for the AdMob SDK's AdView (com.google.ads, not served by any registry): a plain
 * TextView showing "Ad". loadAd only keeps the request; no ad is fetched and the listener is
 * never called.
 */
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final AdSize mAdSize;
    private final String mAdUnitId;
    private AdListener mAdListener;
    private AdRequest mLastRequest;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        mAdSize = adSize;
        mAdUnitId = adUnitId;
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLastRequest = request;
    }

    /** No ad is ever received. */
    @Override
    public boolean isReady() {
        return false;
    }
}
