// Stand-in for the ad service's SDK (no ads are served here): an ad, as its listener sees it.
package com.facebook.ads;

/**
 * Empty here, unlike the SDK's Ad, which declares methods such as loadAd and destroy.
 */
public interface Ad {
}
