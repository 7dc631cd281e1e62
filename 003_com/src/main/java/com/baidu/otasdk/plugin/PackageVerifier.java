/*
 * Checks a downloaded package file and reports any problems as text, where an empty string means
 * it passed. The SHA-1 check compares the file's digest with an expected hex string and is skipped
 * when none is given. The optional signature check runs the platform's RecoverySystem package
 * verification. With the signature check, both checks run on a two-thread pool and a latch makes
 * verify wait for both; without it, only the hash check runs on the calling thread.
 */
package com.baidu.otasdk.plugin;

import android.os.RecoverySystem;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackageVerifier {

    /**
     * Streams the file through SHA-1 in 1 KB blocks and returns the digest as lowercase hex. It
     * returns an empty string when the algorithm or the file is unavailable. A read error mid-file
     * still returns the digest of the bytes read so far.
     */
    private static String sha1Hex(File file) {
        StringBuilder builder = new StringBuilder();

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        FileInputStream input;
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        byte[] buffer = new byte[1024];

        try {
            while(true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }

                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        byte[] hash = digest.digest();
        byte[] bytes = hash;
        int length = hash.length;

        for(int i = 0; i < length; ++i) {
            byte value = bytes[i];
            // Adding 256 forces three hex digits, so dropping the first pads each byte to two.
            // Byte 0x0A gives 266, then "10a", then "0a"; byte -1 gives 511, then "1ff", then
            // "ff".
            String padded = Integer.toString((value & 255) + 256, 16);
            String hex = padded.substring(1);
            builder.append(hex);
        }

        return builder.toString().toLowerCase();
    }

    // Returns an empty string when verification passes, otherwise the collected errors.
    public static String verify(File file, String expectedSha1, boolean verifySignature) {
        if (verifySignature) {
            StringBuilder errors = new StringBuilder();

            try {
                // The count of 2 matches the two tasks submitted below, and each task counts down
                // once when it finishes.
                CountDownLatch latch = new CountDownLatch(2);
                ExecutorService executor = Executors.newFixedThreadPool(2);
                executor.submit(new Sha1CheckTask(latch, errors, file, expectedSha1));
                executor.submit(new SignatureCheckTask(latch, errors, file));
                latch.await();
                executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
                // An interrupted wait or a rejected submit is reported as the exception text
                // instead of the collected errors.
                return e.toString();
            }

            // Errors from both tasks are appended without separators, in whichever order the tasks
            // append them.
            return errors.toString();
        } else {
            String result = verifyInline(file, expectedSha1);
            return result;
        }
    }

    private static String verifyInline(File file, String expectedSha1) {
        StringBuilder errors = new StringBuilder();
        Sha1CheckTask task = new Sha1CheckTask((CountDownLatch)null, errors, file, expectedSha1);
        task.run();
        return errors.toString();
    }

    private abstract static class VerifyTask implements Runnable {
        final File file;
        /**
         * In the parallel path, both tasks append to this one StringBuilder while holding its lock.
         */
        final StringBuilder result;
        final CountDownLatch latch;

        VerifyTask(CountDownLatch latch, StringBuilder result, File file) {
            this.file = file;
            this.result = result;
            this.latch = latch;
        }
    }

    private static class SignatureCheckTask extends VerifyTask {
        SignatureCheckTask(CountDownLatch latch, StringBuilder result, File file) {
            super(latch, result, file);
        }

        @Override
        public void run() {
            try {
                // The listener and the certificate file are both null, so progress is not reported
                // and the platform's default OTA certificates are used. Any failure is thrown and
                // recorded.
                RecoverySystem.verifyPackage(this.file, null, null);
                Log.d("saturn_ota", "package verify success!");
            } catch (Exception e) {
                synchronized (this.result) { this.result.append(e.toString()); }
                e.printStackTrace();
            } finally {
                if (this.latch != null) {
                    this.latch.countDown();
                }

            }

        }
    }

    private static class Sha1CheckTask extends VerifyTask {
        private final String expectedSha1;

        Sha1CheckTask(CountDownLatch latch, StringBuilder result, File file, String expectedSha1) {
            super(latch, result, file);
            this.expectedSha1 = expectedSha1;
        }

        @Override
        public void run() {
            // An empty expected value skips the check entirely and counts as a pass.
            if (!TextUtils.isEmpty(this.expectedSha1)) {
                String actualSha1 = PackageVerifier.sha1Hex(super.file);
                // Case is ignored, so an uppercase expected digest still matches sha1Hex's
                // lowercase output. An empty actual digest from a failed read never matches a
                // non-empty expected one.
                if (this.expectedSha1.compareToIgnoreCase(actualSha1) == 0) {
                    String message = "sha1 verify success!";
                    Log.d("saturn_ota", message);
                } else {
                    Log.w("saturn_ota", "file sha1 not equal");
                    synchronized (super.result) { super.result.append("file sha1 not equal"); }
                }
            }

            if (super.latch != null) {
                super.latch.countDown();
            }

        }
    }
}
