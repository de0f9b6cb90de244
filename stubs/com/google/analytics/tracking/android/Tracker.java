/*
 * Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android, not served
 * by any registry): keeps what it is asked to send in memory (as text lines) and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final String mTrackingId;
    private final List<String> mSent = new ArrayList<String>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        mSent.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void sendView(String appScreen) {
        mSent.add("view:" + appScreen);
    }

    /** A copy of what was "sent", oldest first. */
    public synchronized List<String> getSent() {
        return new ArrayList<String>(mSent);
    }
}
