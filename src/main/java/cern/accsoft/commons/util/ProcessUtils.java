package cern.accsoft.commons.util;

import java.awt.Window;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * The public methods of this class supply the pid (process ID) or a printable name of the current running
 * process in the same appearance as it is presented in applications like the "process explorer" or "task manager" of
 * windows or the "ps"-command of linux.
 * </p>
 * 
 */
public abstract class ProcessUtils {
    static final int INVALID_PID = -1;

    // internal data, log and settings
    private static final String JNLP_SUFFIX = ".jnlp";

    private static final Log LOG = LogFactory.getLog(ProcessUtils.class);

    private static final RuntimeMXBean JMX_RT_BEAN = ManagementFactory.getRuntimeMXBean();

    private static int myPid = extractPid(JMX_RT_BEAN.getName());

    private static ProcessUtils singleton = createProcessUtilsForPlatform();

    // external visible data

    /**
     * @return OS dependent process id (pid)
     */
    public static int getMyPid() {

        return singleton.getPid();
    }

    /**
     * @return the full process name
     */
    public static String getMyProcessName() {

        return singleton.getFullProcessNameImpl();
    }

    /**
     * @return the process name without PID and path
     */
    public static String getMyShortProcessName() {

        return singleton.getShortProcessName();
    }

    // implementation data
    /**
     * the current PID is determined once in the static initializer of this class
     */
    protected ProcessUtils() {
        super();
    }

    final int getPid() {

        return myPid;
    }

    final String getShortProcessName() {
        return extractJnlpName(getFullProcessNameImpl());
    }

    protected abstract String getFullProcessNameImpl();

    /**
     * Worker for {@link ProcessUtils#getFullProcessNameImpl()} if running on Windows OS
     */
    static final class ProcessUtilsWindows extends ProcessUtils {

        private static String WIN_TASKLIST_CMD = "tasklist /V /NH /FO csv /FI \"pid eq $PID\"";

        static String computeCmdNameOnWindows() {
            String taskListCmd = WIN_TASKLIST_CMD.replace("$PID", myPid + "");

            try {
                Process process = Runtime.getRuntime().exec(taskListCmd);
                String allLines = FileUtils.readAllText(process.getInputStream());
                process.getErrorStream().close();
                process.getOutputStream().close();
                process.destroy();
                return extractNiceProcessName(allLines);
            } catch (final IOException e) {
                LOG.warn("Failed to determine process name or window title for process with PID=" + myPid, e);
                return "pid=" + myPid;
            }
        }

        /**
         * @param line
         *            the output of the windows-program "tasklist /V /NH /FO csv /FI "pid eq PID" and must be only one
         *            line
         * @return
         * 
         *         <pre>
         * The process name computed from the <tt>tasklist</tt>, either as  
         *     - the window title (last entry) or the 
         *     - the complete process executable name
         * </pre>
         */
        static String extractNiceProcessName(String line) {
            String[] lineElements = line.split(",");
            String windowTitle = lineElements[lineElements.length - 1];

            // if the window title is N/A we take the file and path of the executable ...
            if ("\"N/A\"".equals(windowTitle)) {
                return trimOffQuotes(lineElements[0]);
            }
            // otherwise the window title will be taken
            return trimOffQuotes(windowTitle);
        }

        @Override
        protected String getFullProcessNameImpl() {
            String externalFrameTitle = findFrameTitle(false);

            return (!externalFrameTitle.isEmpty()) ? externalFrameTitle : computeCmdNameOnWindows();
        }

    }

    /**
     * Worker for {@link ProcessUtils#getFullProcessNameImpl()} if running on Linux OS
     */

    static final class ProcessUtilsLinux extends ProcessUtils {

        static String composeProcCmdlineFileName(int pid) {
            return "/proc/" + pid + "/cmdline";
        }

        static String extractNiceCmdName(String procCmdLine) {
            String title = findFrameTitle(true);
            String[] args = procCmdLine.split(Character.toString('\u0000'));
            if (args.length > 0) {
                String lastArg = args[args.length - 1];
                if (lastArg.contains(JNLP_SUFFIX)) {
                    // found jnlp name
                    return lastArg;
                }
                // if there is a frame title take this
                if (!title.isEmpty()) {
                    return title;
                }
                // for others return the whole command
                return args[0];
            }
            return title;
        }

        @Override
        protected String getFullProcessNameImpl() {
            try {
                return extractNiceCmdName(readFile(composeProcCmdlineFileName(myPid)));
            } catch (IOException e) {
                return "PID=" + myPid;
            }
        }

    }

    /**
     * Worker for {@link ProcessUtils#getFullProcessNameImpl()} if you are running this program on an unknown
     * platform which is neither Windows nor Linux.
     */
    static final class ProcessUtilsUnknown extends ProcessUtils {

        final String unsupportedOs;

        public ProcessUtilsUnknown(String unsupportedOs) {
            super();
            this.unsupportedOs = unsupportedOs;
        }

        @Override
        protected String getFullProcessNameImpl() {
            return "unsupported OS: " + unsupportedOs;
        }

    }

    static String extractJnlpName(String completeProcessName) {
        int jnlpIndex = completeProcessName.indexOf(JNLP_SUFFIX);
        int lastSlash = completeProcessName.lastIndexOf('/');
        if (lastSlash > 0) {
            if (jnlpIndex > 0) {
                return completeProcessName.substring(lastSlash + 1, jnlpIndex + JNLP_SUFFIX.length());
            }
            return completeProcessName.substring(lastSlash + 1);
        }
        return completeProcessName;
    }

    // ----------internal stuff

    static ProcessUtils createProcessUtilsForPlatform() {
        if (OSUtils.IS_WINDOWS) {
            return new ProcessUtilsWindows();
        }
        if (OSUtils.IS_LINUX) {
            return new ProcessUtilsLinux();
        }
        String unsupportedOs = System.getProperty("os.name");
        String errMsg = "Unsupported OS " + unsupportedOs + " supporting only Linux or Windows";
        LOG.warn(errMsg);

        return new ProcessUtilsUnknown(unsupportedOs);
    }

    private static String readFile(String cmdlineFileName) throws IOException {
        return FileUtils.readAllText(cmdlineFileName);
    }

    /*
     * removes the quotes in front and at the end (if any)
     */
    static String trimOffQuotes(String input) {
        String str = input;
        if (!str.isEmpty() && (str.charAt(0) == '\"')) {
            str = str.substring(1);
        }

        int posLastChar = str.length() - 1;
        if ((posLastChar >= 0) && (str.charAt(posLastChar) == '\"')) {
            str = str.substring(0, posLastChar);
        }

        return str;
    }

    /*
     * extracts the pid from a runtime name of the form "pid@host"
     */
    static int extractPid(String procName) {
        if ((procName == null) || !procName.contains("@")) {
            return INVALID_PID;
        }

        String[] procNameElements = procName.split("@");
        if (procNameElements.length > 0) {
            String pid = procNameElements[0];

            try {
                return Integer.parseInt(pid);
            } catch (NumberFormatException ex) {
                LOG.warn("No valid PID found in '" + procName + "'");
                return INVALID_PID;
            }
        }
        return INVALID_PID;
    }
    
    static String findFrameTitle(final boolean acceptJFrameTitle) {
        Window[] windows = Window.getWindows();
        // prefer a window implementing an interface named ExternalFrame
        for (Window window : windows) {
            Class<?>[] interfaces = window.getClass().getInterfaces();
            for (Class<?> interf : interfaces) {
                if ("ExternalFrame".equals(interf.getSimpleName())) {
                    return ((JFrame) window).getTitle();
                }
            }
        }
        if (acceptJFrameTitle) {
            for (Window window : windows) {
                if (window instanceof JFrame) {
                    final String thisTitle = ((JFrame) window).getTitle();
                    if ((thisTitle != null) && (thisTitle.length() > 0)) {
                        return thisTitle;
                    }
                }
            }
        }
        return "";
    }
}
