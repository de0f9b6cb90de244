/*
 * Stand-in for the AdMob SDK's AdRequest (com.google.ads, not served by any registry): keeps the
 * test devices it is given; nothing is ever requested.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    private final Set<String> mTestDevices = new HashSet<String>();

    public AdRequest addTestDevice(String deviceId) {
        mTestDevices.add(deviceId);
        return this;
    }
}
