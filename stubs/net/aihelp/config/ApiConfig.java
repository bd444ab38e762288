// Stand-in for the AIHelp support SDK (not to be had here): plain local service, nothing fetched.
package net.aihelp.config;

/** What AIHelpSupport.show(ApiConfig) opens: an entrance and an optional welcome message. */
public class ApiConfig {
    private final String entranceId;
    private final String welcomeMessage;

    private ApiConfig(Builder builder) {
        this.entranceId = builder.entranceId;
        this.welcomeMessage = builder.welcomeMessage;
    }

    @Override
    public String toString() {
        return "ApiConfig{entranceId=" + entranceId + ", welcomeMessage=" + welcomeMessage + "}";
    }

    public static class Builder {
        private String entranceId = "";
        private String welcomeMessage = "";

        public Builder setEntranceId(String entranceId) {
            this.entranceId = entranceId;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
