/*
 * Stand-in for the AdMob SDK's AdListener (com.google.ads, not served by any registry): the
 * callbacks an AdView may report. The stand-in AdView never calls them.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
