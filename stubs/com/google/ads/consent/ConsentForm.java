// Stand-in for Google's consent SDK (not served here): instead of the hosted consent page, a plain
// dialog lists the options the form was built with; a choice is stored and reported as closed.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final ArrayList<String> labels = new ArrayList<>();
    private final ArrayList<ConsentStatus> choices = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        if (builder.personalized) {
            labels.add("Personalized ads");
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            labels.add("Non-personalized ads");
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
    }

    /** Nothing is fetched, so the form is ready at once. */
    public void load() {
        if (listener != null) listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = choices.get(which);
                        ConsentInformation.getInstance(context).setConsentStatus(status);
                        if (listener != null) listener.onConsentFormClosed(status, false);
                    }
                })
                .show();
        if (listener != null) listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized;

        /** The privacy page is not shown: the plain dialog has no web view. */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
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
