/*
 * Writes a list of strings to a file, one per line, through a buffered UTF-8 writer that is closed
 * in a finally block whether or not writing failed.
 */
package com.brinevik.applib.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Writes each string as a line (UTF-8), replacing the file. Errors are logged, not thrown.
     */
    public static void writeLines(File file, List<String> lines) {
        // Declared outside the try so finally can close it; it stays null if the stream could not
        // be opened, which the null check covers.
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            for (String line : lines) {
                writer.write(line);
                // Each string is followed by a separator, so the last line also ends with one, and
                // an empty list leaves an empty file.
                writer.newLine();
            }
        } catch (IOException e) {
            RLog.e("write file error:", e);
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
            }
        }
    }
}
