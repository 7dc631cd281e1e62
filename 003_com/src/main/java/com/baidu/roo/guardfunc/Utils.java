/*
 * Static helpers for the scanner: a system version string built from two build fields, a ZipFile
 * entry lookup, and a stream-to-bytes reader.
 */
package com.baidu.roo.guardfunc;

import android.os.Build;

import com.baidu.common.file.QuietlyClose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Utils {
  private Utils() {
  }
  public static String getSystemVersion() {
    // The two fields are joined with no separator, so a change to either one changes the value
    // that needsScan compares.
    final String version = Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL;
    return version;
  }

  public static ZipEntry getZipEntry(final ZipFile zf, final String entry) {
    return zf.getEntry(entry);
  }

  /**
   * Reads to end of stream in 1024-byte chunks and closes the input stream in every case, even
   * when read throws.
   */
  public static byte[] toByteArray(final InputStream is) throws IOException {
    try {
      final byte[] buff = new byte[1024];
      final ByteArrayOutputStream output = new ByteArrayOutputStream();
      int len = -1;
      while ((len = is.read(buff)) != -1) {
        output.write(buff, 0, len);
      }
      try {
        return output.toByteArray();
      } finally {
        QuietlyClose.close(output);
      }
    } finally {
      QuietlyClose.close(is);
    }
  }
}
