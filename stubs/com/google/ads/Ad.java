/*
 * Stand-in for the AdMob SDK's Ad (com.google.ads, not served by any registry): what the ad
 * listener's callbacks receive.
 */
package com.google.ads;

public interface Ad {
    boolean isReady();
}
