// Stand-in for Google's ad SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the agent, unlike the SDK's builder.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
