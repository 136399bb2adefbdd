package uk.zalvero.habitspro.util;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Reads and appends to files at the root of external storage.
 */
public class AndroidFileUtil {

    /**
     * Appends the line to the file, writing the header line first when the file is new.
     */
    public static void appendLineToExternalFileWritingHeaderIfDoesNotYetExist(String fileName, String header, String line) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // Checked before the writer opens, because opening it creates the file.
        boolean isNew = !file.exists();
        // true appends. Only the call that creates the file writes the header.
        FileWriter writer = new FileWriter(file, true);
        try {
            if (isNew) {
                writer.write(header + "\n");
            }
            writer.write(line + "\n");
        } finally {
            writer.close();
        }
    }

    public static String readStringFromExternalFile(String fileName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // The buffer is the file's length when checked. readFully throws EOFException if the file
        // is shorter when read.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
