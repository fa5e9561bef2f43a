// Stand-in for the Google Consent SDK's ConsentForm: loads at once and, shown, closes with the status unchanged.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public void load() {
        // Reports loaded at once, on the caller's thread, while the SDK calls back only after
        // loading the form.
        listener.onConsentFormLoaded();
    }

    public void show() {
        listener.onConsentFormOpened();
        listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), false);
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;

        /**
         * The privacy URL is ignored.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
