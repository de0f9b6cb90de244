/*
 * Stand-in for the AdMob SDK's AdRequest (com.google.ads, not served by any registry): nothing is
 * ever requested.
 */
package com.google.ads;


public class AdRequest {

    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }


    public AdRequest addTestDevice(String deviceId) {
        return this;
    }
}
