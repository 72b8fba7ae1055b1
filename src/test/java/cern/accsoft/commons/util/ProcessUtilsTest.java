package cern.accsoft.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;

import cern.accsoft.commons.util.ProcessUtils.ProcessUtilsLinux;
import cern.accsoft.commons.util.ProcessUtils.ProcessUtilsWindows;

/**
 * Process identity: the public calls on this Linux machine, then the rules they rest on.
 */
public class ProcessUtilsTest {

    @Test
    public void givesPidAndNamesOfThisJvm() throws IOException {
        int pid = Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
        assertEquals(pid, ProcessUtils.getMyPid());
        // a plain java run, headless: the first argument, the java executable
        assertTrue(ProcessUtils.getMyProcessName(), ProcessUtils.getMyProcessName().endsWith("/java"));
        assertEquals("java", ProcessUtils.getMyShortProcessName());
    }

    @Test
    public void cmdNameIsJnlpLastArgumentElseFirstArgument() {
        assertEquals("/home/op/app.jnlp",
                ProcessUtilsLinux.extractNiceCmdName("/usr/bin/java\u0000-jar\u0000/home/op/app.jnlp\u0000"));
        assertEquals("/usr/bin/java", ProcessUtilsLinux.extractNiceCmdName("/usr/bin/java\u0000-cp\u0000x.jar\u0000"));
    }

    @Test
    public void jnlpNameDropsPathAndWhatFollowsTheSuffix() {
        assertEquals("app.jnlp", ProcessUtils.extractJnlpName("http://host/apps/app.jnlp?x=1"));
        assertEquals("java", ProcessUtils.extractJnlpName("/usr/bin/java"));
        assertEquals("java", ProcessUtils.extractJnlpName("java"));
    }

    @Test
    public void niceProcessNameIsWindowTitleElseImageName() throws IOException {
        assertEquals("My App", ProcessUtilsWindows.extractNiceProcessName(
                "\"java.exe\",\"42\",\"Console\",\"1\",\"9 K\",\"Running\",\"PC\\op\",\"0:00:01\",\"My App\""));
        // tasklist's one CSV line ends in CR LF, read as the Windows worker reads it
        String tasklistOutput = "\"java.exe\",\"42\",\"Console\",\"1\",\"9 K\",\"Running\",\"PC\\op\",\"0:00:01\",\"N/A\"\r\n";
        assertEquals("java.exe", ProcessUtilsWindows.extractNiceProcessName(
                FileUtils.readAllText(new ByteArrayInputStream(tasklistOutput.getBytes()))));
    }

    @Test
    public void pidComesFromRuntimeName() {
        assertEquals(1234, ProcessUtils.extractPid("1234@host"));
        assertEquals(ProcessUtils.INVALID_PID, ProcessUtils.extractPid("1234"));
        assertEquals(ProcessUtils.INVALID_PID, ProcessUtils.extractPid("abc@host"));
        assertEquals(ProcessUtils.INVALID_PID, ProcessUtils.extractPid(null));
    }
}
