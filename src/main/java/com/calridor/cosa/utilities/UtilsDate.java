/*
 * Converts between timestamp strings, Date and Joda DateTime values, and the text the app shows
 * for times and durations. The parsers read a 'Z'-suffixed timestamp as UTC. The relative-time and
 * duration formatters pick one unit by thresholds and build the words from the activity's string
 * resources, so their output follows the current locale. The hour helpers convert between "HH:mm"
 * text and a minute count, and getMonthName maps a zero-based month index to its resource string.
 * Every method is static and keeps no state between calls.
 */
package com.calridor.cosa.utilities;

import android.app.Activity;

import com.calridor.cosa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UtilsDate {
    /**
     * An empty input returns "" without parsing. A null input throws on length(). The 'Z' is
     * matched as a literal character, and the time is read as UTC and shown in the default
     * zone.
     */
    public static String formatDateTime(String timeStampStr) {
        String formattedTime = "";
        if (timeStampStr.length() > 0) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            DateTime dateTime = formatter.withZoneUTC().parseDateTime(timeStampStr).withZone(DateTimeZone.getDefault());
            // The target pattern prints the full month name, a two-digit day, the year and a
            // 12-hour clock with an AM/PM marker, using the default locale.
            DateTimeFormatter targetFormat = DateTimeFormat.forPattern("MMMM dd, yyyy hh:mm a");
            formattedTime = targetFormat.print(dateTime);
        }

        return formattedTime;
    }

    /**
     * Computes every unit count between the parsed start and now, then returns the first unit
     * whose count is under its limit: seconds under 60, minutes under 60, hours under 24, days
     * under 30, months under 12, otherwise years. Example: a start 90 minutes ago gives 5400
     * seconds and 90 minutes, both too large, then 1 hour, so the text is "1" followed by the
     * hours and ago strings. A start in the future gives negative seconds and lands in the first
     * branch.
     */
    public static String formatDateToPasteTense(Activity activity, String dateTime) {
        // Joda parses the text as ISO-8601; text it cannot parse throws IllegalArgumentException.
        DateTime startTime = new DateTime(dateTime);
        DateTime endTime = new DateTime(new Date());
        endTime.withZone(DateTimeZone.getDefault());

        // Years
        Years years = Years.yearsBetween(startTime, endTime);
        int yearsInt = years.getYears();

        // Months
        Months months = Months.monthsBetween(startTime, endTime);
        int monthsInt = months.getMonths();

        // Days
        Days days = Days.daysBetween(startTime, endTime);
        int daysInt = days.getDays();

        // Hours
        Hours hours = Hours.hoursBetween(startTime, endTime);
        int hoursInt = hours.getHours();

        // Minutes
        Minutes minutes = Minutes.minutesBetween(startTime, endTime);
        int minuteInt = minutes.getMinutes();

        // Seconds
        Seconds seconds = Seconds.secondsBetween(startTime, endTime);
        int secondsInt = seconds.getSeconds();

        String timeText = "";

        if (secondsInt < 60) {
            timeText = String.format("%s %s %s",
                    secondsInt,
                    activity.getResources().getString(R.string.times_second),
                    activity.getResources().getString(R.string.times_ago));
        } else if (minuteInt < 60) {
            timeText = String.format("%s %s %s",
                    minuteInt,
                    activity.getResources().getString(R.string.times_minute),
                    activity.getResources().getString(R.string.times_ago));
        } else if (hoursInt < 24) {
            timeText = String.format("%s %s %s",
                    hoursInt,
                    activity.getResources().getString(R.string.time_hours),
                    activity.getResources().getString(R.string.times_ago));
        } else if (daysInt < 30) {
            timeText = String.format("%s %s %s",
                    daysInt,
                    activity.getResources().getString(R.string.time_days),
                    activity.getResources().getString(R.string.times_ago));
            // Exactly one whole day replaces the numeric text with the yesterday string.
            if (daysInt == 1) {
                timeText = activity.getResources().getString(R.string.times_yesterday);
            }
        } else if (monthsInt < 12) {
            timeText = String.format("%s %s %s",
                    monthsInt,
                    activity.getResources().getString(R.string.times_month),
                    activity.getResources().getString(R.string.times_ago));
        } else {
            // Reached only at 12 or more months; for example, 400 days is 13 months, so this
            // branch prints 1 with the year string.
            timeText = String.format("%s %s %s",
                    yearsInt,
                    activity.getResources().getString(R.string.times_year),
                    activity.getResources().getString(R.string.times_ago));
        }

        return timeText;
    }

    /**
     * Splits the count into whole hours, minutes within the hour and seconds within the minute,
     * then keeps the widest text in range: hours when hour is 1 to 23, else minutes when 1 to 59,
     * else seconds. Example: 3725 gives 1, 2 and 5, so the result is "1" with the hours string and
     * "2" with the minute string, and the seconds are dropped. From 24 hours up the hour text is
     * not chosen, so 90000 returns "0" with the second string.
     */
    public static String formatSplitSecondsToPresentTense(Activity activity, long splitSeconds) {
        long hour = splitSeconds / 3600;
        long minutes = (splitSeconds % 3600) / 60;
        long seconds = splitSeconds % 60;
        String timeString = "";

        // Built first as the fallback; each later string replaces it only when its unit is in
        // range.
        String secondString = String.format("%s %s", seconds, activity.getResources().getString(R.string.times_second));
        timeString = secondString;

        String minuteString = String.format("%s %s, %s %s", minutes, activity.getResources().getString(R.string.times_minute), seconds, activity.getResources().getString(R.string.times_second));
        if (minutes < 60 && minutes > 0) {
            timeString = minuteString;
        }

        String hourString = String.format("%s %s, %s %s", hour, activity.getResources().getString(R.string.time_hours), minutes, activity.getResources().getString(R.string.times_minute));
        if (hour < 24 && hour > 0) {
            timeString = hourString;
        }

        return timeString;
    }

    /**
     * Text that cannot be parsed yields the current time instead of throwing. The 'Z' is literal,
     * and the value is read as UTC.
     */
    public static Date formatStringToDate(String dateString) {
        // A new formatter per call means no SimpleDateFormat, which holds mutable parsing state,
        // is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException ex) {
            date = new Date();
        }

        return date;
    }

    /**
     * Reads the numbers before and after the first colon: "07:30" gives 7 * 60 + 30 = 450, and
     * "07:30:15" also gives 450 because later parts are ignored. Text with no colon throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static int hoursToMinutes(String hoursString) {
        int hours = Integer.parseInt(hoursString.split("\\:")[0]);
        int minutes = Integer.parseInt(hoursString.split("\\:")[1]);

        return hours * 60 + minutes;
    }

    /**
     * Inverse of hoursToMinutes, zero-padding each part to at least two digits: 450 gives "07:30",
     * and 1500 gives "25:00" because hours are not wrapped at 24.
     */
    public static String minutesToHours(int minutes) {
        int hours = minutes / 60;
        int newMinutes = minutes % 60;

        String hourString = String.valueOf(hours);
        String minutesString = String.valueOf(newMinutes);

        if (hourString.length() < 2) {
            hourString = String.format("0%s", hourString);
        }

        if (minutesString.length() < 2) {
            minutesString = String.format("0%s", minutesString);
        }

        String formattedHours = String.format("%s:%s", hourString, minutesString);

        return formattedHours;
    }

    /**
     * Same conversion and padding for long counts, so values past the int range format the same
     * way.
     */
    public static String minutesToHours(long minutes) {
        long hours = minutes / 60;
        long newMinutes = minutes % 60;

        String hourString = String.valueOf(hours);
        String minutesString = String.valueOf(newMinutes);

        if (hourString.length() < 2) {
            hourString = String.format("0%s", hourString);
        }

        if (minutesString.length() < 2) {
            minutesString = String.format("0%s", minutesString);
        }

        String formattedHours = String.format("%s:%s", hourString, minutesString);

        return formattedHours;
    }

    /**
     * Takes a zero-based month index, 0 for January through 11 for December; any other value falls
     * through to the December string.
     */
    public static String getMonthName(Activity activity, int month) {
        switch (month) {
            case 0:
                return activity.getResources().getString(R.string.months_january);
            case 1:
                return activity.getResources().getString(R.string.months_february);
            case 2:
                return activity.getResources().getString(R.string.months_march);
            case 3:
                return activity.getResources().getString(R.string.months_april);
            case 4:
                return activity.getResources().getString(R.string.months_may);
            case 5:
                return activity.getResources().getString(R.string.months_june);
            case 6:
                return activity.getResources().getString(R.string.months_july);
            case 7:
                return activity.getResources().getString(R.string.months_august);
            case 8:
                return activity.getResources().getString(R.string.months_september);
            case 9:
                return activity.getResources().getString(R.string.months_october);
            case 10:
                return activity.getResources().getString(R.string.months_november);
            case 11:
                return activity.getResources().getString(R.string.months_december);
        }

        return activity.getResources().getString(R.string.months_december);
    }
}
