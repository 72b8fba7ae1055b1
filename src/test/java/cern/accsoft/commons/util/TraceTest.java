/*
 * Tests the named trace groups and the static text helpers of Trace, reading each group back
 * through the text it dumps. Trace.getInstance hands out one object per name, so a group keeps its
 * lines for as long as the JVM runs and until resetMeasurements is called, and the groups built in
 * one test here also show up in another. A dump is the group name with a START line, the recorded
 * lines, then the name with an END line and a blank line.
 */
package cern.accsoft.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Named trace groups and the text helpers for traces.
 */
public class TraceTest {

    /**
     * Dumps one group under its own name into memory and returns the text, so a test can compare a
     * whole dump at once.
     */
    private static String dump(Trace trace) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        trace.dumpMeasurement(trace.getName(), out);
        return out.toString();
    }

    @Test
    public void groupCollectsTimedLinesInOrder() throws Exception {
        Trace trace = Trace.getInstance("ordered");
        // Asking for the same name again must give back the very same object, not a new empty
        // group.
        assertSame(trace, Trace.getInstance("ordered"));

        // The prefix comes right before the message, so the dump holds "> begin"; a null prefix,
        // as on the next line, adds nothing.
        trace.startMeasurement(false, "> ", "begin");
        trace.printMessage(false, null, "middle");
        // The sleep makes the lap that printMeasurement returns at least 20, the unit being the ms
        // shown in the dump.
        Thread.sleep(20);
        long lap = trace.printMeasurement(false, null, "step", " done");
        assertTrue("lap " + lap, lap >= 20);

        String text = dump(trace);
        // Only the start and the end of the dump are checked, because the measured time between
        // "step " and " ms" changes from run to run.
        assertTrue(text, text.startsWith("ordered ---------------------- START\n> begin\nmiddle\nstep "));
        assertTrue(text, text.endsWith(" ms  done\nordered ---------------------- END\n\n"));
    }

    @Test
    public void emptyOrResetGroupsDumpNoMeasurement() throws IOException {
        Trace silent = Trace.getInstance("silent");
        // With true as the first argument and an empty or null message, neither call leaves a
        // line, so the group dumps the notice below.
        silent.startMeasurement(true, "p", "");
        silent.printMessage(true, "p", null);
        assertEquals("silent ---------------------- START\n No measurement...\nsilent ---------------------- END\n\n",
                dump(silent));

        Trace busy = Trace.getInstance("busy");
        busy.printMessage(false, null, "work");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Every group made so far is written, including "silent" from above and any groups left
        // over from other tests.
        Trace.dumpMeasurements(all);
        assertTrue(all.toString().contains("silent ---------------------- START"));
        assertTrue(all.toString().contains("busy ---------------------- START\nwork\n"));

        // The reset empties the groups but keeps them, so "busy" still dumps, now with the notice.
        Trace.resetMeasurements();
        assertTrue(dump(busy).contains("No measurement..."));
    }

    @Test
    public void dumpingAllGroupsHoldsOffNewGroupsFromOtherThreads() throws Exception {
        Trace.getInstance("first").printMessage(false, null, "a");
        Trace.getInstance("second").printMessage(false, null, "b");
        // The thread is made but not started; the stream below starts it during the first write,
        // so "late" is created in the middle of dumpMeasurements.
        final Thread newGroup = new Thread(() -> Trace.getInstance("late"));
        OutputStream out = new ByteArrayOutputStream() {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                // The check on NEW starts the thread only once, since the dump calls write many
                // times.
                if (newGroup.getState() == Thread.State.NEW) {
                    newGroup.start();
                    try {
                        // The wait is bounded so that, if getInstance blocks until the dump ends,
                        // the dump goes on after 200 ms instead of waiting on a thread that waits
                        // on it.
                        newGroup.join(200);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                super.write(bytes, offset, length);
            }
        };
        Trace.dumpMeasurements(out);
        // Joining after the dump requires the late group to be created once the dump has ended.
        newGroup.join();
        assertTrue(out.toString().contains("second ---------------------- START\nb\n"));
    }

    @Test
    public void setStringLengthPadsBySignAndCuts() {
        // A positive length pads on the right and a negative one on the left; a longer text is cut
        // to the first characters, "abcdef" with -3 giving "abc", and null counts as empty.
        assertEquals("ab  ", Trace.setStringLength("ab", 4));
        assertEquals("  ab", Trace.setStringLength("ab", -4));
        assertEquals("abc", Trace.setStringLength("abcdef", -3));
        assertEquals("  ", Trace.setStringLength(null, 2));
    }

    @Test
    public void humanReadableTimeListsNonZeroUnits() {
        // 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, one of each unit; each part ends
        // with a space, units at zero are left out, and a zero total still gives "0 ms ".
        assertEquals("1 days 1 hours 1 min 1 sec 1 ms ", Trace.getHumanReadableTime(90061001L));
        assertEquals("1 hours ", Trace.getHumanReadableTime(3600000L));
        assertEquals("0 ms ", Trace.getHumanReadableTime(0L));
    }

    @Test
    public void printArrayPrintsIndexedElementsOrNullNotice() {
        // printArray writes to System.out, so it is swapped for a stream in memory and put back in
        // finally, even when a call throws.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Trace.printArray(new Object[] { "x", 7 });
            Trace.printArray(null);
        } finally {
            System.setOut(original);
        }
        String nl = System.lineSeparator();
        // Each element gets a two-digit index, and a null array gives the notice line instead.
        assertEquals(" Array[00] = x" + nl + " Array[01] = 7" + nl + "Trace.printArray(): given array is null or empty"
                + nl, out.toString());
    }
}
