package com.dropbox.sync.android;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Dropbox Sync SDK's file: one file of the account's local folder.
 */
public class DbxFile {

    private final File file;

    DbxFile(File file) {
        this.file = file;
    }

    /**
     * Replaces the file's whole contents.
     */
    public void writeString(String data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public String readString() throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }

    /**
     * Each read and write opens and closes the file itself, so nothing is held here.
     */
    public void close() {
    }
}
