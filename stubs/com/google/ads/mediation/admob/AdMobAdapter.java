/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here; ad services are not rebuilt.
 */
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdRequest.Builder.addNetworkExtrasBundle. */
public class AdMobAdapter {
}
