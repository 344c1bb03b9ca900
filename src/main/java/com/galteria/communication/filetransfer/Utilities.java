package com.galteria.communication.filetransfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the transfer code.
 */
public final class Utilities {

    private static final int BUFFER_SIZE = 8192;

    private Utilities() {
    }

    /**
     * Deletes everything inside the directory; the directory itself stays. A missing directory is
     * left alone.
     */
    public static void clearDirectory(String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file.getPath());
            }
            file.delete();
        }
    }

    /** Copies every byte the input has left to the output. The caller closes both streams. */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }
}
