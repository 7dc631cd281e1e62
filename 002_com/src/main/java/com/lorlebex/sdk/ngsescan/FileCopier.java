package com.lorlebex.sdk.ngsescan;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the scanner: hashes, copies from the app's assets and from streams, and reads.
 */
public class FileCopier {

    /**
     * The lowercase hex MD5 of the file, read with a buffer of bufferSize bytes; null when the
     * file cannot be read.
     */
    public static String calcMd5(File file, int bufferSize) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[bufferSize];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the app's asset assetName to target, making its folder; false when the asset is
     * missing or the copy fails.
     */
    public static boolean copyAsset(Context context, File target, String assetName) {
        try {
            writeStream(target, context.getAssets().open(assetName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the whole stream to target, making its folder, and closes the stream.
     */
    public static void writeStream(File target, InputStream in) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * The UTF-8 text of the file at path, or "" when it cannot be read.
     */
    public static String readToString(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        } finally {
            close(reader);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
