/*
 * Holds the onboarding page entries that Gson parses from a JSON asset. Each entry carries a
 * drawable name for its logo, a title and a description, and the list order sets the page order.
 */
package com.ixdevik.kernel.ui.onboradingscreen.internal;

import androidx.annotation.Keep;

import java.util.ArrayList;

public final class OnboardingModel {

    public final ArrayList<OnboardingDetails> details = new ArrayList<>();

    @Keep
    public static class OnboardingDetails {
        public String logo;
        public String title;
        public String description;

        public String getDescription() {
            return description;
        }

        public String getLogo() {
            return logo;
        }

        public String getTitle() {
            return title;
        }
    }
}
