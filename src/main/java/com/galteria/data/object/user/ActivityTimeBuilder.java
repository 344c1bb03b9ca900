/*
 * Holds every ActivityTime field in its own copy and writes them all through the setters in build,
 * so a caller names only the fields it needs in a fluent chain.
 */
package com.galteria.data.object.user;

/**
 * Builds an {@link ActivityTime}. Unset values keep the defaults: start = end = 0 (not set) and
 * no days.
 */
public class ActivityTimeBuilder {

    /**
     * Null unless set, and build passes it through; ActivityTimes keys its map by this name, so a
     * null name becomes a null key.
     */
    private String name;
    private int start;
    private int end;
    private boolean onMonday;
    private boolean onTuesday;
    private boolean onWednesday;
    private boolean onThursday;
    private boolean onFriday;
    private boolean onSaturday;
    private boolean onSunday;

    private ActivityTimeBuilder() {
    }

    /**
     * The only entry point, since the constructor is private.
     */
    public static ActivityTimeBuilder anActivityTime() {
        return new ActivityTimeBuilder();
    }

    public ActivityTimeBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ActivityTimeBuilder setStart(int start) {
        this.start = start;
        return this;
    }

    /**
     * An end below start gives a window across midnight, for example start 1320 (22:00) and end
     * 420 (07:00).
     */
    public ActivityTimeBuilder setEnd(int end) {
        this.end = end;
        return this;
    }

    public ActivityTimeBuilder setOnMonday(boolean onMonday) {
        this.onMonday = onMonday;
        return this;
    }

    public ActivityTimeBuilder setOnTuesday(boolean onTuesday) {
        this.onTuesday = onTuesday;
        return this;
    }

    public ActivityTimeBuilder setOnWednesday(boolean onWednesday) {
        this.onWednesday = onWednesday;
        return this;
    }

    public ActivityTimeBuilder setOnThursday(boolean onThursday) {
        this.onThursday = onThursday;
        return this;
    }

    public ActivityTimeBuilder setOnFriday(boolean onFriday) {
        this.onFriday = onFriday;
        return this;
    }

    public ActivityTimeBuilder setOnSaturday(boolean onSaturday) {
        this.onSaturday = onSaturday;
        return this;
    }

    public ActivityTimeBuilder setOnSunday(boolean onSunday) {
        this.onSunday = onSunday;
        return this;
    }

    /**
     * Each call creates a separate ActivityTime. Changing the builder afterwards does not touch
     * objects already built, because every field is a primitive or a String.
     */
    public ActivityTime build() {
        ActivityTime activityTime = new ActivityTime();
        activityTime.setName(name);
        activityTime.setStart(start);
        activityTime.setEnd(end);
        activityTime.setOnMonday(onMonday);
        activityTime.setOnTuesday(onTuesday);
        activityTime.setOnWednesday(onWednesday);
        activityTime.setOnThursday(onThursday);
        activityTime.setOnFriday(onFriday);
        activityTime.setOnSaturday(onSaturday);
        activityTime.setOnSunday(onSunday);
        return activityTime;
    }
}
