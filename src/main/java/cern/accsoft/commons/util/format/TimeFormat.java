/*
 * Contract for rendering an amount of time, given with its TimeUnit, as text; DefaultTimeFormat
 * implements it.
 */
package cern.accsoft.commons.util.format;

import java.util.concurrent.TimeUnit;

public interface TimeFormat {
    String format(long time, TimeUnit unit);
}
