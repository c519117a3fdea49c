// Stand-in for the ad service's SDK (no ads are served here): why an ad did not load.
package com.facebook.ads;

/**
 * Unlike the SDK's AdError, no predefined errors such as NO_FILL.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
