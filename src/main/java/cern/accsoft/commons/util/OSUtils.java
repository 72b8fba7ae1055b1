package cern.accsoft.commons.util;

/**
 * Tells which operating system this program runs on, from the <code>os.name</code> system property.
 */
public final class OSUtils {

    private static final String OS_NAME = System.getProperty("os.name", "");

    /** <code>true</code> when running on Windows. */
    public static final boolean IS_WINDOWS = OS_NAME.startsWith("Windows");

    /** <code>true</code> when running on Linux. */
    public static final boolean IS_LINUX = OS_NAME.startsWith("Linux");

    private OSUtils() {
        // only constants
    }
}
