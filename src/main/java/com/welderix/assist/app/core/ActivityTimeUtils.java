/*
 * Converts between minutes-from-midnight and 12-hour clock values, builds display strings for an
 * ActivityTime's hours and days, and picks the ActivityTime that covers a given moment. Times are
 * minutes since midnight, 0 to 1439. getCurrentTimeContext converts a Calendar to that scale, then
 * scans the user list before the four built-in entries from getBuiltInActivityTimeList. A range
 * whose end is below its start runs overnight and is matched against the day the night began.
 */
package com.welderix.assist.app.core;

import android.content.Context;

import com.galteria.data.object.user.ActivityTime;
import com.welderix.assist.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityTimeUtils
{
    public static final String WEEKEND_NIGHT_NAME = "WeekendNight";
    public static final String WEEKEND_DAY_NAME = "WeekendDay";
    public static final String WEEK_NIGHT_NAME = "WeekNight";
    public static final String WEEK_DAY_NAME = "WeekDay";
    private static final int MINUTES_IN_WHOLE_DAY = 1440;
    private static final int MINUTES_IN_HALF_A_DAY = 720;
    private static final int MINUTES_IN_AN_HOUR = 60;
    /**
     * These two bounds give the built-in day ranges, and reversed, the built-in night ranges.
     */
    private static final int START_OF_DAY = 360; // 6:00 AM
    private static final int END_OF_DAY = 1080; // 6:00 PM

    /**
     * True means PM, that is any minute from noon (720) onward; 719 gives false and 720 gives
     * true.
     */
    public static boolean extractMeridian(int minutesFromMidnight)
    {
        return minutesFromMidnight >= MINUTES_IN_HALF_A_DAY;
    }

    /**
     * Removes the PM offset, divides to whole hours and maps hour 0 to 12 for 12-hour display. For
     * example, 750 with meridian true gives (750 - 720) / 60 = 0, shown as 12, and 30 with
     * meridian false also gives 12. The meridian passed in must match the minutes, as
     * buildTimeDescription ensures by taking it from extractMeridian.
     */
    public static int extractHour(int minutesFromMidNight, boolean meridian)
    {
        int hour = (minutesFromMidNight - (meridian ? MINUTES_IN_HALF_A_DAY : 0)) / MINUTES_IN_AN_HOUR;
        if (hour == 0)
        {
            hour = 12;
        }
        return hour;
    }

    /**
     * Gives the minute past the hour, 0 to 59; for example, 750 gives 30.
     */
    public static int extractMinutes(int minutesFromMidnight)
    {
        return minutesFromMidnight % MINUTES_IN_AN_HOUR;
    }

    /**
     * Reverses extractMeridian and extractHour by counting hour 12 as 0 before the PM shift is
     * added. For example, 12:30 PM gives (0 + 12) * 60 + 30 = 750, 12:15 AM gives 15 and 6:00 PM
     * gives 1080. Hours 0 to 11, as Calendar.HOUR returns them, work the same way.
     */
    public static int convertToMinutesFromMidnight(int hour, int minute, boolean meridian)
    {
        int result = 0;

        // Calculations for hours and minutes
        result += (hour == 12 ? 0 : hour);
        result += (meridian ? 12 : 0);
        result *= MINUTES_IN_AN_HOUR;
        result += minute;

        return result;
    }

    public static String buildTimeDescription(Context context, ActivityTime activityTime)
    {
        String description;

        int start = activityTime.getStart();
        int end = activityTime.getEnd();
        // A start and end both at 0 mark a range with no time set, shown with the not-applicable
        // string instead of a midnight-to-midnight range.
        if (start == 0 && end == 0)
        {
            // Special time range
            description = context.getString(R.string.not_applicable);
        } else
        {
            boolean startMeridian = ActivityTimeUtils.extractMeridian(start);
            boolean endMeridian = ActivityTimeUtils.extractMeridian(end);

            int startHour = ActivityTimeUtils.extractHour(start, startMeridian);
            int startMinutes = ActivityTimeUtils.extractMinutes(start);

            int endHour = ActivityTimeUtils.extractHour(end, endMeridian);
            int endMinutes = ActivityTimeUtils.extractMinutes(end);

            String startAmPm = context.getString(startMeridian ? R.string.pm : R.string.am);
            String endAmPm = context.getString(endMeridian ? R.string.pm : R.string.am);


            // The format string gets six arguments in this order: start hour, start minute, start
            // AM/PM, end hour, end minute, end AM/PM. For example, start 360 and end 1080 give 6,
            // 0, AM, 6, 0, PM.
            description = context.getString(R.string.time_description,
                    startHour,
                    startMinutes,
                    startAmPm,
                    endHour,
                    endMinutes,
                    endAmPm);
        }

        return description;
    }

    /**
     * Picks the shortest label: daily for all seven days, weekdays for exactly Monday to Friday,
     * and weekends for exactly Saturday and Sunday. Any other set of days is listed by name.
     */
    public static String buildDayDescription(Context context, ActivityTime activityTime)
    {
        String description;
        if (activityTime.isOnMonday()
                && activityTime.isOnTuesday()
                && activityTime.isOnWednesday()
                && activityTime.isOnThursday()
                && activityTime.isOnFriday()
                && activityTime.isOnSaturday()
                && activityTime.isOnSunday())
        {
            description = context.getString(R.string.daily); // All days
        } else if (activityTime.isOnMonday()
                && activityTime.isOnTuesday()
                && activityTime.isOnWednesday()
                && activityTime.isOnThursday()
                && activityTime.isOnFriday()
                && !activityTime.isOnSaturday()
                && !activityTime.isOnSunday())
        {
            description = context.getString(R.string.weekdays); // Only weekdays
        } else if (!activityTime.isOnMonday()
                && !activityTime.isOnTuesday()
                && !activityTime.isOnWednesday()
                && !activityTime.isOnThursday()
                && !activityTime.isOnFriday()
                && activityTime.isOnSaturday()
                && activityTime.isOnSunday())
        {
            description = context.getString(R.string.weekends); // Only weekends
        } else
        {
            // Special day(s)
            StringBuilder stringBuilder = new StringBuilder();

            addDayToString(context, stringBuilder, activityTime.isOnSunday(), R.string.sunday);

            addDayToString(context, stringBuilder, activityTime.isOnMonday(), R.string.monday);

            addDayToString(context, stringBuilder, activityTime.isOnTuesday(), R.string.tuesday);

            addDayToString(context, stringBuilder, activityTime.isOnWednesday(), R.string.wednesday);

            addDayToString(context, stringBuilder, activityTime.isOnThursday(), R.string.thursday);

            addDayToString(context, stringBuilder, activityTime.isOnFriday(), R.string.friday);

            addDayToString(context, stringBuilder, activityTime.isOnSaturday(), R.string.saturday);


            description = stringBuilder.toString();
        }

        return description;
    }

    /**
     * Appends the localized day name only when its flag is set, and puts ", " before it unless it
     * is the first name in the builder.
     */
    private static void addDayToString(Context context, StringBuilder stringBuilder, boolean day, int dayString)
    {
        if (day)
        {
            if (stringBuilder.length() > 0)
            {
                stringBuilder.append(", ");
            }
            stringBuilder.append(context.getString(dayString));
        }
    }

    /**
     * Finds the {@link ActivityTime} that covers the day and time of the given calendar.
     * Entries from the user defined list take precedence over the built-in ones.
     *
     * @return The matching {@link ActivityTime}, or null if none matches
     */
    public static ActivityTime getCurrentTimeContext(Calendar currentCalendar,
                                                     List<ActivityTime> activityTimeList,
                                                     List<ActivityTime> builtInActivityTimeList)
    {
        // Calendar.HOUR runs 0 to 11 and AM_PM gives the half of the day;
        // convertToMinutesFromMidnight joins them into 0 to 1439. For example, 2:15 PM gives 2 and
        // PM, then 855.
        boolean isPm = currentCalendar.get(Calendar.AM_PM) == Calendar.PM;
        int currentDay = currentCalendar.get(Calendar.DAY_OF_WEEK);
        int currentHour = currentCalendar.get(Calendar.HOUR);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        int minutesFromMidnight = convertToMinutesFromMidnight(currentHour, currentMinute, isPm);

        // First we try to get a match from user defined list
        ActivityTime result = getCurrentActivityTime(activityTimeList, currentDay, minutesFromMidnight);

        // The built-in list is searched only when no user entry matches, so a matching user entry
        // always takes precedence over the built-in ones.
        if (result == null)
        {
            // If no match from user defined list, locate a matching built-in context
            result = getCurrentActivityTime(builtInActivityTimeList, currentDay, minutesFromMidnight);
        }
        return result;
    }

    /**
     * Returns the first entry in list order that covers the day and minute, or null when none does
     * or the list is empty.
     */
    private static ActivityTime getCurrentActivityTime(List<ActivityTime> activityTimeList,
                                                       int currentDay,
                                                       int minutesFromMidnight)
    {
        ActivityTime result = null;
        for (ActivityTime activityTime : activityTimeList)
        {
            boolean cycleAroundDays = false;

            int currentDayOfWeek = currentDay;
            int activityStart = activityTime.getStart();
            int activityEnd = activityTime.getEnd();
            int minuteInTimeline = minutesFromMidnight;

            // An end before the start marks a range that crosses midnight. Adding 1440 moves the
            // end onto the next day so the range is contiguous; for example, 1080 to 360 becomes
            // 1080 to 1800.
            if (activityEnd < activityStart)
            {
                activityEnd += MINUTES_IN_WHOLE_DAY;
                // A time before noon counts as the after-midnight part of a night that began the
                // day before. The minute moves forward by 1440 and the day moves back one, with
                // Sunday wrapping to Saturday. For example, 2:00 AM Tuesday (120) becomes minute
                // 1560 on Monday, inside 1080 to 1800, so the range matches if it is set on
                // Monday.
                if (minuteInTimeline < MINUTES_IN_HALF_A_DAY)
                {
                    // before noon, so the iteration point goes one day back
                    minuteInTimeline += MINUTES_IN_WHOLE_DAY;
                    if (currentDayOfWeek > Calendar.SUNDAY)
                    {
                        --currentDayOfWeek;
                    } else
                    {
                        currentDayOfWeek = Calendar.SATURDAY;
                    }
                }
                cycleAroundDays = true;
            }

            // The time of the activity is now in the timeline on the correct side of noon

            // If the current time is at or after the activity's start time and before its end time
            // And the current day of week is included in the activity
            if (minuteInTimeline >= activityStart && minuteInTimeline < activityEnd &&
                    (cycleAroundDays ? activityTime.isSetOnDayOfWeek(currentDayOfWeek) :
                            activityTime.isSetOnDayOfWeek(currentDayOfWeek)))
            {
                result = activityTime;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a new list of four entries on each call: day ranges from 6:00 AM to 6:00 PM and night
     * ranges from 6:00 PM to 6:00 AM. Night ranges are flagged on the day the night starts,
     * matching how getCurrentActivityTime moves early-morning times back a day. For example,
     * Saturday 2:00 AM is checked as Friday at minute 1560, inside the 1080 to 1800 night range.
     */
    public static List<ActivityTime> getBuiltInActivityTimeList()
    {
        List<ActivityTime> entries = new ArrayList<>();

        ActivityTime weekDay = new ActivityTime();
        weekDay.setName(WEEK_DAY_NAME);
        weekDay.addDayOfWeekRange(Calendar.MONDAY, Calendar.FRIDAY);
        weekDay.setStart(START_OF_DAY); // 6:00 AM
        weekDay.setEnd(END_OF_DAY); // 6:00 PM
        entries.add(weekDay);

        ActivityTime weekNight = new ActivityTime();
        weekNight.setName(WEEK_NIGHT_NAME);
        weekNight.addDayOfWeekRange(Calendar.SUNDAY, Calendar.THURSDAY);
        weekNight.setStart(END_OF_DAY); // 6:00 PM
        weekNight.setEnd(START_OF_DAY); // 6:00 AM
        entries.add(weekNight);

        ActivityTime weekendDay = new ActivityTime();
        weekendDay.setName(WEEKEND_DAY_NAME);
        weekendDay.addDayOfWeek(Calendar.SATURDAY);
        weekendDay.addDayOfWeek(Calendar.SUNDAY);
        weekendDay.setStart(START_OF_DAY); // 6:00 AM
        weekendDay.setEnd(END_OF_DAY); // 6:00 PM
        entries.add(weekendDay);

        ActivityTime weekendNight = new ActivityTime();
        weekendNight.setName(WEEKEND_NIGHT_NAME);
        weekendNight.addDayOfWeek(Calendar.FRIDAY);
        weekendNight.addDayOfWeek(Calendar.SATURDAY);
        weekendNight.setStart(END_OF_DAY); // 6:00 PM
        weekendNight.setEnd(START_OF_DAY); // 6:00 AM
        entries.add(weekendNight);

        return entries;
    }
}
