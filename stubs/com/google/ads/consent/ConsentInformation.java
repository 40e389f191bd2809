/*
 * Stand-in for the Consent SDK, which is not served here. A stand-in cannot know where the user is.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the status it is given in the app's preferences; UNKNOWN until then. */
public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers synchronously from the stored status, ignoring the ids and never failing; the
        // SDK queries its server.
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString("status", consentStatus.name()).apply();
    }
}
