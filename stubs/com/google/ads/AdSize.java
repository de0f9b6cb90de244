/*
 * Stand-in for the AdMob SDK's AdSize (com.google.ads, not served by any registry): the banner
 * sizes the app asks for, as names only.
 */
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize IAB_LEADERBOARD = new AdSize("IAB_LEADERBOARD");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String mName;

    private AdSize(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
