/*
 * Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android, not served
 * by any registry): sends nothing.
 */
package com.google.analytics.tracking.android;


public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendView(String appScreen) {
    }

}
