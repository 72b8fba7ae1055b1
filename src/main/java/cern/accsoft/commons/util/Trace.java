package cern.accsoft.commons.util;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The trace class allows to compute time useful to know where you are spending your time in your processing. To do this
 * 3 simple methods <code>startMeasurement()</code>, <code>printMessage()</code> and <code>printMeasurement()</code>
 * allows you to compute measures:
 * <ul>
 * <li> cern.accsoft.commons.util.Trace.startMeasurement() starts the delay computation and print the source measurement
 * <li> cern.accsoft.commons.util.Trace.printMessage() just prints the source measurement.
 * <li> cern.accsoft.commons.util.Trace.printMeasurement() prints the previous measurements delay
 * </ul>
 * The system also provides group tracing: each named instance collects its own measurements. The enable flag is
 * initialised from the property <b>cern.accsoft.commons.util.Trace.enable</b> with the value "true".
 */

public final class Trace {

    /**
     * Flag telling whether trace is enabled. Initialised from the system property
     * <code>cern.accsoft.commons.util.Trace.enable</code>.
     */
    private static boolean traceEnabled = "true".equals(System
            .getProperty("cern.accsoft.commons.util.Trace.enable"));

    /**
     * Allow the transforming from long delay.
     */
    private static final SimpleDateFormat sdf =
            new SimpleDateFormat("kk':'mm':'ss':'SSS", new DateFormatSymbols(Locale.US));

    /**
     * Static reference to all trace instance allocated.
     */
    private static final HashMap<String, Trace> traceInstances = new HashMap<String, Trace>();

    /**
     * time in milliseconds of the last start, reset or measurement, from which the next delay is computed.
     */
    private long lastMeasurementTime;

    /**
     * StringBuffer used to time measure real time lapsing etc...
     */
    private final StringBuffer sb;

    /**
     * Name of the trace (used only to show you where you are).
     */
    private final String name;

    /**
     * Private Constructor. Instances are obtained through <code>getInstance</code>.
     * 
     * @param name
     *            name of the group
     */
    private Trace(final String name) {
        this.name = name;
        // Zero is the mark until a start or reset sets the clock time.
        lastMeasurementTime = 0;
        // Output only builds up here. dumpMeasurement does not clear it, so repeated dumps repeat
        // earlier lines until resetMeasurement.
        sb = new StringBuffer();
    }

    /**
     * Returns the instance about the given trace name
     * 
     * @param name
     *            name of the group
     * @return trace instance corresponding to the name
     */
    public static final synchronized Trace getInstance(final String name) {

        // Synchronized, so concurrent callers with the same name get one shared instance, and no
        // group is added while resetMeasurements or dumpMeasurements goes through the map.
        // Instances are never removed from the map.
        if (!traceInstances.containsKey(name)) {
            traceInstances.put(name, new Trace(name));
        }

        return traceInstances.get(name);
    }

    /**
     * Returns the name of this Trace
     * 
     * @return name of this trace
     */
    public String getName() {

        return name;
    }

    /**
     * Reset the counter and the StringBuffer and reset the time.
     */
    public final void resetMeasurement() {

        sb.delete(0, sb.length());
        // Resetting also sets the mark, so the next printMeasurement measures from here.
        lastMeasurementTime = System.currentTimeMillis();
    }

    /**
     * Start a new measurement by resetting the measurement time.
     * 
     * @param showTimeStamp
     *            true to print the time stamp
     * @param prefix
     *            the given prefix. If null, no prefix is printed.
     * @param message
     *            the given message
     */
    public final void startMeasurement(final boolean showTimeStamp, final String prefix, final String message) {

        // The timer restarts even when the message is null or empty and nothing is appended.
        lastMeasurementTime = System.currentTimeMillis();
        // A null or empty message appends nothing at all, not even the prefix or time stamp.
        if ((message != null) && !message.equals("")) {
            if (prefix != null) {
                sb.append(prefix);
            }
            if (showTimeStamp) {
                showTimeStamp();
            }
            sb.append(message);
            sb.append("\n");
        }

    }

    /**
     * Print a simple message. Used *ONLY* to show where you are.
     * 
     * @param showTimeStamp
     *            true to print the time stamp
     * @param prefix
     *            the given prefix. If null, no prefix is printed.
     * @param message
     *            the given message
     */
    public final void printMessage(final boolean showTimeStamp, final String prefix, final String message) {

        if ((message != null) && !message.equals("")) {
            if (prefix != null) {
                sb.append(prefix);
            }

            if (showTimeStamp) {
                showTimeStamp();
            }
            sb.append(message);
            sb.append("\n");
        }

    }

    /**
     * Compute and print the current measurement from the last measurement time. This methods also put the measurement
     * time to the current measurment.
     * 
     * @param showTimeStamp
     *            true to print the time stamp
     * @param prefix
     *            the given prefix. If null, no prefix is printed.
     * @param message
     *            the given message
     * @param suffix
     *            the given suffix. If null, no suffix is printed.
     * @return a long that represents the time from the last measurement Time.
     */
    public final long printMeasurement(final boolean showTimeStamp, final String prefix, final String message,
            final String suffix) {

        long now = System.currentTimeMillis();

        // Unlike startMeasurement and printMessage, a line is always appended here, even with a
        // null message.
        if (prefix != null) {
            sb.append(prefix);
        }
        if (showTimeStamp) {
            showTimeStamp();
        }
        if (message != null) {
            sb.append(message);
        }
        sb.append(" ");

        // The lap time is measured from the last start, reset or measurement. On a fresh instance
        // lastMeasurementTime is still 0, so the first lap is the milliseconds since the epoch.
        long duration = now - lastMeasurementTime;

        // Right-justified to six characters, so 42 becomes "    42". A longer value is printed
        // whole.
        sb.append(String.format(Locale.US, "%6d", duration));
        sb.append(" ms ");
        if (suffix != null) {
            sb.append(suffix);
        }
        sb.append("\n");

        // Moving the mark to now makes each call report the lap since the previous call, not a
        // running total.
        lastMeasurementTime = now;

        return duration;
    }

    /**
     * Writes all measurements saved in this trace to the given output stream. Nothing is written if the stream is
     * null.
     * 
     * @param name
     *            name of the trace
     * @param outputStream
     *            the given output stream
     * @throws IOException
     *             writing to the given stream failed
     */
    public final void dumpMeasurement(final String name, final OutputStream outputStream) throws IOException {

        if (outputStream != null) {
            if (sb.length() == 0) {
                // An instance that recorded nothing, or was reset, still writes a START/END block
                // with a placeholder line.
                outputStream.write(new StringBuilder().append(name).append(" ---------------------- START\n ")
                        .append("No measurement...\n").append(name).append(" ---------------------- END\n\n").toString()
                        .getBytes());
            } else {
                // The text is encoded with the platform default charset.
                outputStream.write((name + " ---------------------- START\n" + // NOSONAR
                        sb.toString() + name + " ---------------------- END\n\n").getBytes()); // NOSONAR
            }
        }
    }

    /**
     * Show the current time stamp
     */
    private void showTimeStamp() {

        // The shared pattern uses "kk", so hours run 1 to 24 and midnight shows as 24. The clock
        // is formatted in the default time zone. The formatter is shared by all instances, so it is
        // used by one thread at a time.
        synchronized (sdf) {
            sb.append(sdf.format(System.currentTimeMillis()));
        }
        sb.append(" ");
    }

    /**
     * Quick util function to show the content of an Object array
     * 
     * @param array
     */
    public static final void printArray(final Object[] array) {

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Indexes below 10 get a leading zero, e.g. "Array[03]". Every element must be
                // non-null because toString is called on each.
                System.out.println(" Array[" + ((i < 10) ? "0" : "") + i + "] = " + array[i].toString());
            }
        } else {
            // Only a null array reaches here. An empty array prints nothing.
            System.out.println("Trace.printArray(): given array is null or empty");
        }

    }

    // ================== STATIC STUFF
    /**
     * This static method resets all the measurements. This method should be used at the application start, and only
     * after it can be directly used by measurement methods.
     */
    public static final synchronized void resetMeasurements() {

        Iterator<String> it = traceInstances.keySet().iterator();
        while (it.hasNext()) {
            traceInstances.get(it.next()).resetMeasurement();
        }
    }

    /**
     * This static method writes all the measurements.
     * 
     * @param outputStream
     *            the given output stream
     * @throws IOException
     *             writing to the given stream failed
     */
    public static final synchronized void dumpMeasurements(final OutputStream outputStream) throws IOException {

        if (outputStream != null) {

            String key;
            Iterator<String> it = traceInstances.keySet().iterator();
            while (it.hasNext()) {
                key = it.next();
                traceInstances.get(key).dumpMeasurement(key, outputStream);
            }
        }
    }

    /**
     * return true if trace is enabled.
     * 
     * @return boolean the flag status
     */
    public static final boolean isTraceEnabled() {

        return traceEnabled;
    }

    /**
     * Enable or disable the trace
     * 
     * @param traceEnabled
     *            the given value of the enable flag
     */
    public static final void setTraceEnabled(final boolean traceEnabled) {

        Trace.traceEnabled = traceEnabled;
    }

    /**
     * Returns the string with the given length. If the length is more than 0, the given string will be printed with the
     * given length justified to the left. If the length is less than 0, the given string will be printed justified to
     * the right with the given length.
     * 
     * @param text
     *            the given string
     * @param length
     *            the given length.
     * @return the given string padded with blanks to the right/left. If the given String is null returns a empty string
     */
    public static String setStringLength(final String text, final int length) {

        String textLocal = text;

        // test null
        if (textLocal == null) {
            textLocal = ""; // set to empty string
        }

        // test regular length
        if (textLocal.length() == length) {
            // Only a positive length can match here, since a string length is never negative.
            return textLocal;
        }

        // earlier stop if too long string
        if (textLocal.length() > Math.abs(length)) {
            // Too long a string is cut to its leading characters for both justifications. A length
            // of 0 returns "" for any non-empty text.
            return textLocal.substring(0, Math.abs(length));
        }

        // create a new StringBuffer
        StringBuffer stringBuffer = new StringBuffer();

        // The sign of length selects the side and its absolute value the width, so ("ab", 4) gives
        // "ab  " and ("ab", -4) gives "  ab".
        if (length > 0) { // justify to the left
            stringBuffer.append(textLocal); // add the string first

            // then fill with spaces
            for (int i = textLocal.length(); i < Math.abs(length); i++) {
                stringBuffer.append(" ");
            }
        } else { // justify to the right

            // fill with spaces first
            for (int i = textLocal.length(); i < Math.abs(length); i++) {
                stringBuffer.append(" ");
            }
            // then add the string
            stringBuffer.append(textLocal);
        }

        return stringBuffer.toString();
    }

    /**
     * Returns the string of human readable time from the length array computed by getHumanReadableTime of this
     * class. Carefuly, only different of 0 are added...
     * 
     * @param times
     *            the given array of the length of time: ms, sec, min, hours, days
     * @return string the string of the time
     */
    private static String getHumanReadableTimeParser(final long[] times) {

        StringBuffer time = new StringBuffer();

        // is correct size of array ?
        if (times.length != 5) {
            // The parser depends on the exact layout ms, sec, min, hours, days built by
            // getHumanReadableTime.
            time.append("Sorry, invalid input time");
            return time.toString();
        }

        // all values are null ?
        if ((times[4] == 0) && (times[3] == 0)
                && (times[2] == 0) && (times[1] == 0)
                && (times[0] == 0)) {
            // Zero input still yields a readable "0 ms ".
            time.append("0 ms ");
        } else {
            // at least 1
            if (times[4] != 0) {
                // Units are printed largest first and every zero unit is skipped, e.g. 3600000 ms
                // prints "1 hours ".
                time.append(times[4]);
                time.append(" days ");
            }

            if (times[3] != 0) {
                if (times[3] < 0) {
                    // add a 0 otherwise time is illogical
                    time.append("0");
                }
                time.append(times[3]);
                time.append(" hours ");
            }

            if (times[2] != 0) {
                if (times[2] < 0) {
                    // add a 0 otherwise time is illogical
                    time.append("0");
                }
                time.append(times[2]);
                time.append(" min ");
            }

            if (times[1] != 0) {
                if (times[1] < 0) {
                    // add a 0 otherwise time is illogical
                    time.append("0");
                }
                time.append(times[1]);
                time.append(" sec ");
            }
            if (times[0] != 0) {
                time.append(times[0]);
                time.append(" ms ");
            }
        }

        return time.toString();
    }

    /**
     * Returns the string of human readable time from the given input time in millisecond
     * 
     * @param timeInMillisecond
     *            time in millisecond
     * @return the human readable time
     */
    public static String getHumanReadableTime(final long timeInMillisecond) {

        long[] time = new long[5];
        // Each unit is taken from what the larger units leave over. For 90061001 ms this gives 1
        // day, 1 hour, 1 min, 1 sec and 1 ms, printed as "1 days 1 hours 1 min 1 sec 1 ms ".
        time[4] = timeInMillisecond / 86400000L;
        time[3] =
                (timeInMillisecond - (time[4] * 86400000L))
                        / (3600000L);
        time[2] =
                (timeInMillisecond - (time[4] * 86400000L) - (time[3]
                        * 3600000L))
                        / (60000L);
        time[1] =
                (timeInMillisecond - (time[4] * 86400000L)
                        - (time[3] * 3600000L) - (time[2]
                        * 60000L))
                        / (1000L);
        // For non-negative input the remainder is 0 to 999 ms. Java division truncates toward
        // zero, so a negative input makes every non-zero part negative.
        time[0] =
                (timeInMillisecond - (time[4] * 86400000L)
                        - (time[3] * 3600000L)
                        - (time[2] * 60000L) - (time[1] * 1000L));

        // Index 0 holds ms and index 4 holds days, matching the order the parser reads.
        return getHumanReadableTimeParser(time);
    }
}
