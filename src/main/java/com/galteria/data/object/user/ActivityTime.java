/*
 * Models one weekly activity window as a plain value that crosses process boundaries inside an
 * Android Parcel as a serialized object. writeToParcel writes the whole object and CREATOR reads
 * it back, so the two must stay in step. Days are kept as seven flags, which the day-number
 * methods map from java.util.Calendar constants, and addDayOfWeekRange builds on addDayOfWeek to
 * walk the week. Equality and hashing cover the name, both times and all seven flags.
 */
package com.galteria.data.object.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A named weekly time window, e.g. "Sleep". Start and end are minutes from midnight (0-1439); an
 * end before the start crosses midnight, and start == end == 0 means the time is not set yet. The
 * days are the days of the week on which the window starts.
 */
@JsonIgnoreProperties({"stability"}) // Parcelable's getStability() is no data
public class ActivityTime implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /** Unparcels the copy that writeToParcel wrote as a serialised object. */
    public static final Creator<ActivityTime> CREATOR = new Creator<ActivityTime>() {
        @Override
        public ActivityTime createFromParcel(Parcel in) {
            // Must mirror writeToParcel, which writes this whole object with writeSerializable.
            return (ActivityTime) in.readSerializable();
        }

        @Override
        public ActivityTime[] newArray(int size) {
            return new ActivityTime[size];
        }
    };

    private String name;
    // The setters store any int, so callers must keep start and end within 0-1439.
    private int start;
    private int end;
    // One flag per day on which the window starts; isSetOnDayOfWeek and addDayOfWeek read and set
    // them by Calendar day number.
    private boolean onMonday;
    private boolean onTuesday;
    private boolean onWednesday;
    private boolean onThursday;
    private boolean onFriday;
    private boolean onSaturday;
    private boolean onSunday;

    // Leaves name null, start and end 0 (not set) and every day off.
    public ActivityTime() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isOnMonday() {
        return onMonday;
    }

    public void setOnMonday(boolean onMonday) {
        this.onMonday = onMonday;
    }

    public boolean isOnTuesday() {
        return onTuesday;
    }

    public void setOnTuesday(boolean onTuesday) {
        this.onTuesday = onTuesday;
    }

    public boolean isOnWednesday() {
        return onWednesday;
    }

    public void setOnWednesday(boolean onWednesday) {
        this.onWednesday = onWednesday;
    }

    public boolean isOnThursday() {
        return onThursday;
    }

    public void setOnThursday(boolean onThursday) {
        this.onThursday = onThursday;
    }

    public boolean isOnFriday() {
        return onFriday;
    }

    public void setOnFriday(boolean onFriday) {
        this.onFriday = onFriday;
    }

    public boolean isOnSaturday() {
        return onSaturday;
    }

    public void setOnSaturday(boolean onSaturday) {
        this.onSaturday = onSaturday;
    }

    public boolean isOnSunday() {
        return onSunday;
    }

    public void setOnSunday(boolean onSunday) {
        this.onSunday = onSunday;
    }

    /**
     * @param calendarDayOfWeek a day as java.util.Calendar numbers it (SUNDAY = 1 ... SATURDAY = 7)
     * @return true if the window is on that day; false for any other number
     */
    public boolean isSetOnDayOfWeek(int calendarDayOfWeek) {
        switch (calendarDayOfWeek) {
            // The cases are Calendar constants, so the mapping follows Calendar's numbering rather
            // than a Monday-first index.
            case Calendar.MONDAY:
                return onMonday;
            case Calendar.TUESDAY:
                return onTuesday;
            case Calendar.WEDNESDAY:
                return onWednesday;
            case Calendar.THURSDAY:
                return onThursday;
            case Calendar.FRIDAY:
                return onFriday;
            case Calendar.SATURDAY:
                return onSaturday;
            case Calendar.SUNDAY:
                return onSunday;
            // Covers numbers outside 1-7, such as 0 or a zero-based day index.
            default:
                return false;
        }
    }

    /** Sets the window on the day (a java.util.Calendar day number); other numbers change nothing. */
    public void addDayOfWeek(int calendarDayOfWeek) {
        // Only turns flags on; a day is cleared with its setOnX setter.
        switch (calendarDayOfWeek) {
            case Calendar.MONDAY:
                onMonday = true;
                break;
            case Calendar.TUESDAY:
                onTuesday = true;
                break;
            case Calendar.WEDNESDAY:
                onWednesday = true;
                break;
            case Calendar.THURSDAY:
                onThursday = true;
                break;
            case Calendar.FRIDAY:
                onFriday = true;
                break;
            case Calendar.SATURDAY:
                onSaturday = true;
                break;
            case Calendar.SUNDAY:
                onSunday = true;
                break;
            default:
                break;
        }
    }

    /**
     * Sets every day from one Calendar day to another, both included, going forward through the
     * week: MONDAY..FRIDAY sets the weekdays, FRIDAY..MONDAY sets Friday to Monday.
     */
    public void addDayOfWeekRange(int fromCalendarDay, int toCalendarDay) {
        // The start day is set before the loop, so from == to sets just that one day.
        int day = fromCalendarDay;
        addDayOfWeek(day);
        // The i < 7 bound ends the walk even when toCalendarDay is never reached: MONDAY to 0
        // steps through all seven days and stops, setting every day.
        for (int i = 0; i < 7 && day != toCalendarDay; i++) {
            // SATURDAY (7) wraps to SUNDAY (1), so FRIDAY (6) to MONDAY (2) visits 6, 7, 1, 2. A
            // start above 7 never wraps and sets no day.
            day = day == Calendar.SATURDAY ? Calendar.SUNDAY : day + 1;
            addDayOfWeek(day);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flattens the whole object with Java serialization; flags are ignored.
        dest.writeSerializable(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals an ActivityTime.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ActivityTime other = (ActivityTime) obj;
        return new EqualsBuilder()
                .append(name, other.name)
                .append(start, other.start)
                .append(end, other.end)
                .append(onMonday, other.onMonday)
                .append(onTuesday, other.onTuesday)
                .append(onWednesday, other.onWednesday)
                .append(onThursday, other.onThursday)
                .append(onFriday, other.onFriday)
                .append(onSaturday, other.onSaturday)
                .append(onSunday, other.onSunday)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, with the library's odd seed and
        // multiplier, so equal windows hash alike.
        return new HashCodeBuilder(17, 37)
                .append(name)
                .append(start)
                .append(end)
                .append(onMonday)
                .append(onTuesday)
                .append(onWednesday)
                .append(onThursday)
                .append(onFriday)
                .append(onSaturday)
                .append(onSunday)
                .toHashCode();
    }
}
