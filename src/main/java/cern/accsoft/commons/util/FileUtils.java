package cern.accsoft.commons.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads whole texts from files and streams.
 */
public final class FileUtils {

    private FileUtils() {
        // only static methods
    }

    /**
     * Reads the whole text of the given file.
     * 
     * @param fileName
     *            the name of the file to read
     * @return the lines of the file joined by "\n", with no line break after the last one
     * @throws IOException
     *             the file could not be read
     */
    public static String readAllText(String fileName) throws IOException {
        return readAllText(new FileInputStream(fileName));
    }

    /**
     * Reads the whole text of the given stream and closes it.
     * 
     * @param inputStream
     *            the stream to read
     * @return the lines of the stream joined by "\n", with no line break after the last one
     * @throws IOException
     *             the stream could not be read
     */
    public static String readAllText(InputStream inputStream) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = reader.readLine();
            while (line != null) {
                text.append(line);
                line = reader.readLine();
                if (line != null) {
                    text.append('\n');
                }
            }
        }
        return text.toString();
    }
}
