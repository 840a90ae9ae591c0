/*
 * Pins the output of FormatUtils' number, date, placeholder and age helpers. Expected dates are
 * computed from the local clock, so the cases hold on any day. The private helpers build instants
 * relative to local midnight or to today's date, and format renders an instant with a given
 * pattern for comparison.
 */
package com.renvalor.gjdj.util;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.AppTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class FormatUtilsTest extends AppTestBase {

    @Test
    public void decimalsAreFlooredAndPaddedToTheirDegree() {
        // Digits past the degree are cut, not rounded, and negatives move down: 1.239 gives 1.23,
        // -1.231 gives -1.24. At least two places are printed: 3.9 at degree 0 gives 3.00, 3.97 at
        // degree 1 gives 3.90, 1.5 at degree 9 gives 1.50.
        assertEquals("1.23", FormatUtils.formatDecimal(1.239, 2));
        assertEquals("-1.24", FormatUtils.formatDecimal(-1.231, 2));
        assertEquals("3.00", FormatUtils.formatDecimal(3.9, 0));
        assertEquals("3.90", FormatUtils.formatDecimal(3.97, 1));
        assertEquals("2.718", FormatUtils.formatDecimal(2.71828, 3));
        assertEquals("0.12345678", FormatUtils.formatDecimal(0.123456789, 8));
        assertEquals("1.50", FormatUtils.formatDecimal(1.5, 9));
        assertEquals("7", FormatUtils.formatFloorWhole(7.99));
    }

    @Test
    public void daysCountFromLocalMidnight() {
        // One millisecond after today's midnight is today at 00:00, and one before it is yesterday
        // at 23:59. A second before the day before yesterday falls back to the full date and time.
        long midnight = midnight(0);
        assertEquals("今天 00:00", FormatUtils.formatRelativeDay(midnight + 1));
        assertEquals("昨天 23:59", FormatUtils.formatRelativeDay(midnight - 1));
        assertEquals("昨天 00:00", FormatUtils.formatRelativeDay(midnight(-1) + 1000));
        assertEquals("前天 12:00", FormatUtils.formatRelativeDay(midnight(-2) + 12 * 3600000L));
        assertEquals(format("yyyy-MM-dd HH:mm:ss", midnight(-2) - 1000), FormatUtils.formatRelativeDay(midnight(-2) - 1000));

        // 301000 ms is 5 minutes 1 second and shows as 5 minutes, so minutes round down. Three
        // days back shows month and day only, and an unparsable string comes back unchanged.
        assertEquals("5分钟前", FormatUtils.formatRelativeTime(format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() - 301000)));
        assertEquals("昨天", FormatUtils.formatRelativeTime(format("yyyy-MM-dd HH:mm:ss", midnight(-1) + 1000)));
        assertEquals("前天", FormatUtils.formatRelativeTime(format("yyyy-MM-dd HH:mm:ss", midnight(-2) + 1000)));
        assertEquals(format("MM-dd", midnight(-3)), FormatUtils.formatRelativeTime(format("yyyy-MM-dd HH:mm:ss", midnight(-3) + 1000)));
        assertEquals("not a time", FormatUtils.formatRelativeTime("not a time"));
    }

    @Test
    public void placeholdersAreFilledByIndex() {
        // {0} may repeat and a number is printed as is; {2} with a single argument has nothing to
        // fill it and stays in the text.
        assertEquals("RNG vs 2, RNG!", FormatUtils.formatPlaceholders("{0} vs {1}, {0}!", "RNG", 2));
        assertEquals("a {2}", FormatUtils.formatPlaceholders("a {2}", "b"));
        assertEquals("预计收益：18.5", FormatUtils.getFormattedString(R.string.expected_profit, "18.5"));
    }

    @Test
    public void ageCountsAYearOnlyOnceTheBirthdayHasCome() {
        // Ten years and one day ago gives 10, but ten years less one day gives 9 because that
        // birthday is a day ahead; today gives 0.
        assertEquals("10", FormatUtils.getAgeInYears(yearsAndDaysAgo(10, 1)));
        assertEquals("9", FormatUtils.getAgeInYears(yearsAndDaysAgo(10, -1)));
        assertEquals("0", FormatUtils.getAgeInYears(yearsAndDaysAgo(0, 0)));
    }

    private static long yearsAndDaysAgo(int years, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -years);
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day.getTimeInMillis();
    }

    /**
     * Today's local midnight moved by days; the fields are zeroed before add, so the result stays
     * at midnight across month and year ends.
     */
    private static long midnight(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTimeInMillis();
    }

    /**
     * Formats in the default time zone, the same local calendar midnight uses.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(time);
    }
}
