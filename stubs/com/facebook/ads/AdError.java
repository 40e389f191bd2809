/*
 * Stand-in for the Audience Network SDK, which is not served here; ad services are not rebuilt.
 */
package com.facebook.ads;

/** No fill: the only answer this stand-in gives. */
public class AdError {
}
