/*
 * Stand-in for the Consent SDK, which is not served here. A stand-in cannot know where the user is.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
