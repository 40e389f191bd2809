/*
 * Stand-in for the Audience Network SDK, which is not served here; ad services are not rebuilt.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
