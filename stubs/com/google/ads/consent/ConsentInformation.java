// Stand-in for Google's consent SDK (not served here, and no consent server can be had): the
// status is kept in the app's preferences, UNKNOWN until a choice is made on the consent form.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFERENCES = "consent";
    private static final String STATUS_KEY = "consentStatus";
    private static ConsentInformation instance;
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /** One instance for the application. */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) instance = new ConsentInformation(application);
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Answers the stored status on the main thread, as the real update arrives later. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = ConsentStatus.valueOf(preferences().getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    void setConsentStatus(ConsentStatus status) {
        preferences().edit().putString(STATUS_KEY, status.name()).apply();
    }

    public void reset() {
        preferences().edit().clear().apply();
    }
}
