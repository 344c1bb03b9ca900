/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks and renders it as
 * fixed-width hex, returning null and logging through ALog when the file is absent or reading
 * fails.
 */
package com.galteria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of files.
 */
public class FileHash {

    /** The MD5 of the file as 32 lower-case hex digits, or null when the file is missing or unreadable. */
    public static String md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // Signum 1 keeps the 16-byte digest positive, and %032x pads with zeros so a digest
            // starting with 0x00 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            ALog.e("Unable to hash %s", file, e);
            return null;
        }
    }
}
