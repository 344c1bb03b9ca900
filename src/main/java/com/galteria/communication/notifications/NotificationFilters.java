package com.galteria.communication.notifications;

/**
 * The notification category taxonomy the phone and the watch share.
 */
public class NotificationFilters {

    /**
     * Names are persisted (Gson, Bundles, records, filters) and the debug screen addresses the
     * constants by ordinal, so neither the names nor the order may change. Each category also has
     * a short token, the form notification contents and rules carry ("email", "incomingCall").
     */
    public enum Category {
        ALARM("alarm"),
        BIRTHDAY("birthday"),
        BUSINESS_FINANCE("business"),
        CALENDAR("calendar"),
        EMAIL("email"),
        ENTERTAINMENT("entertainment"),
        HEALTH_FITNESS("health"),
        INCOMING_CALL("incomingCall"),
        LATER("later"),
        LOCATION("location"),
        MESSAGING("messaging"),
        MISSED_CALL("missedCall"),
        MUSIC("music"),
        NAVIGATION("navigation"),
        NEWS("news"),
        OLIO_ASSIST("assistant"),
        OTHER("other"),
        REMINDER("reminder"),
        SCHEDULE("schedule"),
        SMS("sms"),
        SOCIAL("social"),
        STOPWATCH("stopwatch"),
        TIMER("timer"),
        TRAVEL("travel"),
        VOICEMAIL("voicemail"),
        WEATHER("weather");

        private final String humanReadable;

        Category(String humanReadable) {
            this.humanReadable = humanReadable;
        }

        public String toHumanReadableString() {
            return humanReadable;
        }

        /**
         * The category whose token is the given one, or OTHER for null or an unknown token.
         */
        public static Category fromHumanReadableString(String humanReadable) {
            for (Category category : values()) {
                if (category.humanReadable.equals(humanReadable)) {
                    return category;
                }
            }
            return OTHER;
        }
    }
}
