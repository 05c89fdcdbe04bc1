/* Stand-in for the banner ad service's ad sizes. */
package com.google.ads;

public class AdSize {

    /**
     * The real BANNER is 320x50; this one carries no size.
     */
    public static final AdSize BANNER = new AdSize();
}
