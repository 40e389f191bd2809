/*
 * Stand-in for the Consent SDK, which is not served here. A stand-in cannot know where the user is.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

/** A plain dialog with the options the builder asked for; the choice goes to onConsentFormClosed. */
public class ConsentForm {

    private final Builder builder;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Reports loaded at once without fetching anything; the real form loads its web page first.
     */
    public void load() {
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder b = new AlertDialog.Builder(builder.context)
                .setTitle("Ads and your data")
                .setMessage("Choose how ads in this app may use your data. Privacy policy: " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized) b.setPositiveButton("Personalized ads", choose(ConsentStatus.PERSONALIZED));
        if (builder.nonPersonalized) b.setNegativeButton("Non-personalized ads", choose(ConsentStatus.NON_PERSONALIZED));
        dialog = b.show();
        builder.listener.onConsentFormOpened();
    }

    private DialogInterface.OnClickListener choose(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Always passes false for the ad-free preference, and this builder offers no
                // ad-free option.
                builder.listener.onConsentFormClosed(status, false);
            }
        };
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static class Builder {
        final Context context;
        final URL privacyUrl;
        ConsentFormListener listener;
        boolean personalized, nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
