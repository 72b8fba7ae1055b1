package cern.accsoft.commons.util.format;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * default implementation for {@link TimeFormat}.
 */
public class DefaultTimeFormat implements TimeFormat {

    /**
     * Every occurrence of this marker in a unit's format is replaced by that unit's number. A
     * format without it is printed as fixed text.
     */
    public static final String PLACEHOLDER = "$$";
    public static final String NO_TIME = "<no time>";

    /**
     * These are indices into formats and into the parsed components, largest unit first. Both
     * loops in format run from DAY_NUMBER to NANOSEC_NUMBER, so the values must stay contiguous
     * from 0 to 6.
     */
    private static final int NANOSEC_NUMBER = 6;
    private static final int MICROSEC_NUMBER = 5;
    private static final int MILLISEC_NUMBER = 4;
    private static final int SEC_NUMBER = 3;
    private static final int MIN_NUMBER = 2;
    private static final int HOUR_NUMBER = 1;
    private static final int DAY_NUMBER = 0;

    private static final String DEFAULT_NANOSEC_FORMAT = "$$ ns";
    private static final String DEFAULT_MICROSEC_FORMAT = "$$ mcs";
    private static final String DEFAULT_MILLISEC_FORMAT = "$$ ms";
    private static final String DEFAULT_SEC_FORMAT = "$$ sec";
    private static final String DEFAULT_MIN_FORMAT = "$$ min";
    private static final String DEFAULT_HOUR_FORMAT = "$$ hrs";
    private static final String DEFAULT_DAY_FORMAT = "$$ days";

    private static final String DEFAULT_SEPARATOR = ", ";
    /**
     * This only affects zeros between the first and last non-zero component. Leading and trailing
     * zeros are always left out.
     */
    private static final boolean DEFAULT_SKIP_ZERO_VALUES = true;

    /**
     * The length must be 7 to hold one format per index 0 to 6.
     */
    private String[] formats = new String[7];
    private String separator = DEFAULT_SEPARATOR;
    private boolean skipZeroValues = DEFAULT_SKIP_ZERO_VALUES;

    public DefaultTimeFormat() {
        formats[NANOSEC_NUMBER] = DEFAULT_NANOSEC_FORMAT;
        formats[MICROSEC_NUMBER] = DEFAULT_MICROSEC_FORMAT;
        formats[MILLISEC_NUMBER] = DEFAULT_MILLISEC_FORMAT;
        formats[SEC_NUMBER] = DEFAULT_SEC_FORMAT;
        formats[MIN_NUMBER] = DEFAULT_MIN_FORMAT;
        formats[HOUR_NUMBER] = DEFAULT_HOUR_FORMAT;
        formats[DAY_NUMBER] = DEFAULT_DAY_FORMAT;
    }

    public String getNanosecFormat() {
        return formats[NANOSEC_NUMBER];
    }

    public void setNanosecFormat(String nanosecFormat) {
        this.formats[NANOSEC_NUMBER] = nanosecFormat;
    }

    public String getMicrosecFormat() {
        return formats[MICROSEC_NUMBER];
    }

    public void setMicrosecFormat(String microsecFormat) {
        this.formats[MICROSEC_NUMBER] = microsecFormat;
    }

    public String getMillisecFormat() {
        return formats[MILLISEC_NUMBER];
    }

    public void setMillisecFormat(String millisecFormat) {
        this.formats[MILLISEC_NUMBER] = millisecFormat;
    }

    public String getSecFormat() {
        return formats[SEC_NUMBER];
    }

    public void setSecFormat(String secFormat) {
        this.formats[SEC_NUMBER] = secFormat;
    }

    public String getMinFormat() {
        return formats[MIN_NUMBER];
    }

    public void setMinFormat(String minFormat) {
        this.formats[MIN_NUMBER] = minFormat;
    }

    public String getHourFormat() {
        return formats[HOUR_NUMBER];
    }

    public void setHourFormat(String hourFormat) {
        this.formats[HOUR_NUMBER] = hourFormat;
    }

    public String getDayFormat() {
        return formats[DAY_NUMBER];
    }

    public void setDayFormat(String dayFormat) {
        this.formats[DAY_NUMBER] = dayFormat;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public boolean isSkipZeroValues() {
        return skipZeroValues;
    }

    public void setSkipZeroValues(boolean skipZeroValues) {
        this.skipZeroValues = skipZeroValues;
    }

    @Override
    public String format(long time, TimeUnit unit) {
        long[] timeComponents = parse(time, unit);
        return format(timeComponents);
    }

    /**
     * actually prints the string based on the parsed time components.
     */
    String format(long[] timeComponents) {
        // Example: 3,723,000 ms parses to 1 hour, 2 min and 3 sec, giving "1 hrs, 2 min, 3 sec".
        // 3,603,000 ms gives "1 hrs, 3 sec", or "1 hrs, 0 min, 3 sec" when zero values are not
        // skipped.
        int lowBorder = -1;
        int highBorder = -1;

        // find the first and last non-zero components
        for (int i = DAY_NUMBER; i <= NANOSEC_NUMBER; i++) {
            if (timeComponents[i] != 0) {
                highBorder = i;
                if (lowBorder == -1) {
                    lowBorder = i;
                }
            }
        }

        // A time of zero in any unit ends here, whatever skipZeroValues is set to.
        if (lowBorder == -1) {
            // this means there were no time components found
            return NO_TIME;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = lowBorder; i <= highBorder; i++) {
            if ((timeComponents[i] != 0) || (!skipZeroValues)) {
                // The separator goes only between parts, never before the first one.
                if (sb.length() > 0) {
                    sb.append(this.separator);
                }
                String format = formats[i];
                // A format set to null fails here with a NullPointerException.
                format = format.replace(PLACEHOLDER, "" + timeComponents[i]);
                sb.append(format);
            }
        }
        return sb.toString();
    }

    /**
     * parses the given amount of time given in the certain unit into components in days, hours, min, sec, millis,
     * micros and nanos
     * 
     * @param time
     *            the amount of time
     * @param unit
     *            the unit in which the time is given
     * @return the components in a long array
     */
    long[] parse(long time, TimeUnit unit) {
        // Each unit enters the cascade at its own level, so smaller components stay zero. Example:
        // 90 MINUTES gives 1 hour and 30 min.
        long[] timeComponents = new long[7];
        Arrays.fill(timeComponents, 0L);

        switch (unit) {
        case NANOSECONDS:
            return parseNanosecs(time, timeComponents);
        case MICROSECONDS:
            return parseMicrosecs(time, timeComponents);
        case MILLISECONDS:
            return parseMillisecs(time, timeComponents);
        case SECONDS:
            return parseSeconds(time, timeComponents);
        case MINUTES:
            return parseMinutes(time, timeComponents);
        case HOURS:
            return parseHours(time, timeComponents);
        case DAYS:
            return parseDays(time, timeComponents);
        default:
            // Any other unit leaves all components zero, which format renders as NO_TIME. A null
            // unit throws a NullPointerException at the switch.
            return timeComponents;
        }
    }

    /* ----------------------------------------------------------------------------- *
     * P R I V A T E   M E T H O D S   R E G A R D I N G   U N I T   C O N V E R S I O N
     * ----------------------------------------------------------------------------- */

    /**
     * parses the time components from nanosecods
     * 
     * @param nanosecs
     *            the total amount of nanosecs
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseNanosecs(long nanosecs, long[] timeComponents) {
        // Division truncates toward zero and % keeps the sign, so a negative time gives negative
        // components. For example, -1500 ms gives "-1 sec, -500 ms".
        long microsecs = nanosecs / 1000;
        timeComponents[NANOSEC_NUMBER] = nanosecs % 1000;
        return parseMicrosecs(microsecs, timeComponents);
    }

    /**
     * parses the time components from microsecods
     * 
     * @param microsecs
     *            the total amount of microsecs
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseMicrosecs(long microsecs, long[] timeComponents) {
        long millisecs = microsecs / 1000;
        timeComponents[MICROSEC_NUMBER] = microsecs % 1000;
        return parseMillisecs(millisecs, timeComponents);
    }

    /**
     * parses the time components from millisecods
     * 
     * @param millisecs
     *            the total amount of millisecs
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseMillisecs(long millisecs, long[] timeComponents) {
        long secs = millisecs / 1000;
        timeComponents[MILLISEC_NUMBER] = millisecs % 1000;
        return parseSeconds(secs, timeComponents);
    }

    /**
     * parses the time components from seconds
     * 
     * @param secs
     *            the total amount of seconds
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseSeconds(long secs, long[] timeComponents) {
        long minutes = secs / 60;
        timeComponents[SEC_NUMBER] = secs % 60;
        return parseMinutes(minutes, timeComponents);
    }

    /**
     * parses the time components from minutes
     * 
     * @param minutes
     *            the total amount of minutes
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseMinutes(long minutes, long[] timeComponents) {
        long hours = minutes / 60;
        timeComponents[MIN_NUMBER] = minutes % 60;
        return parseHours(hours, timeComponents);
    }

    /**
     * parses the time components from hours
     * 
     * @param hours
     *            the total amount of hours
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseHours(long hours, long[] timeComponents) {
        long days = hours / 24;
        timeComponents[HOUR_NUMBER] = hours % 24;
        return parseDays(days, timeComponents);
    }

    /**
     * parses the time components from the days
     * 
     * @param days
     *            the total amount of days
     * @param timeComponents
     *            the time components that got already filled
     * @return the merged of the given and the parsed components
     */
    private long[] parseDays(long days, long[] timeComponents) {
        // Days are not reduced any further, so this component holds the whole remainder and can be
        // any size.
        timeComponents[DAY_NUMBER] = days;
        return timeComponents;
    }

}
