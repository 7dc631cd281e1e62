/*
 * Manages the scanner's database files under the app's private files directory: .bin databases in
 * the "malware" and "whitelist" folders, a .tl file in "static_db" and a JSON file in "virus_id".
 * Files come either from bundled assets through FileCopier or from HTTP downloads. A server JSON
 * response starts one background thread per listed database, and each thread downloads to a
 * ".temp" file, checks its MD5 and renames it over the target. Lookups pick files by extension,
 * and cleanup keeps only files whose names contain the highest trailing number found among the
 * .bin files.
 */
package com.lorlebex.sdk.scanner;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.lorlebex.sdk.ngsescan.FileCopier;

public class AssetHelper {

  /**
   * Returns the base name, without extension, of the first .bin file found in the chosen folder;
   * if none is found the folder is emptied and the bundled default name is returned instead, so
   * callers always get a non-null name.
   */
  public static String getDbBaseName(Context context, boolean isMalware) {
    try {
      String dbName = findLocalDbName(context, isMalware);
      if (dbName != null) {
        return dbName;
      }
      // Reached only when no .bin file exists, so anything left in the folder (for example a
      // leftover ".temp" file) is removed before falling back to the default.
      String filesDir = getDbDir(context, isMalware);
      File[] files = new File(filesDir).listFiles();
      for (File file : files) {
        file.delete();
      }
    } catch (Exception ignored) {

    }
    // Splitting on the dot and taking part 0 strips ".bin", matching the form findLocalDbName
    // returns.
    return (isMalware ? "v1_ldb_1568276130.bin"
        : "v1_bc_1568276130.bin").split("\\.")[0];
  }

  /**
   * Expects a JSON object with optional "ldb" and "bc" objects, each holding "url" and "md5";
   * "ldb" is downloaded into the malware folder and "bc" into the whitelist folder. A missing
   * "url" or "md5" throws and is only printed, but a thread already started for "ldb" keeps
   * running.
   */
  public void updateFromServerResponse(final Context context, String response) {
    try {
      JSONObject result = new JSONObject(response);
      if (result.isNull("ldb") && result.isNull("bc")) {
        return;
      }
      JSONObject ldb = result.optJSONObject("ldb");
      if (ldb != null) {
        String ldbUrl = ldb.getString("url");
        String ldbMd5 = ldb.getString("md5");
        new DbDownloadTask(context, ldbUrl, ldbMd5, true).start();

        new StringBuilder("ldbUrl from server:").append(ldbUrl);
        new StringBuilder("ldbMd5 from server:").append(ldbMd5);
      }
      JSONObject bc = result.optJSONObject("bc");
      if (bc != null) {
        String bcUrl = bc.getString("url");
        String bcMd5 = bc.getString("md5");
        new DbDownloadTask(context, bcUrl, bcMd5, false).start();
        new StringBuilder("bcUrl from server:").append(bcUrl);
        new StringBuilder("bcMd5 from server:").append(bcMd5);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs one fetchDbFromUrl call off the calling thread; its boolean result is discarded and an
   * IOException ends the thread silently.
   */
  final class DbDownloadTask extends Thread {

    private Context context;
    private String url;
    private String md5;
    private boolean isMalware;

    public DbDownloadTask(Context context, String url, String md5, boolean isMalware) {
      this.context = context;
      this.url = url;
      this.md5 = md5;
      this.isMalware = isMalware;
    }

    @Override
    public final void run() {
      try {
        new StringBuilder("Start downloadTask, isMalware: ").append(isMalware);
        fetchDbFromUrl(context, url, md5, isMalware);
        new StringBuilder("Finished downloadTask, isMalware: ").append(isMalware);
      } catch (IOException e) {
      }
    }
  }

  /**
   * Finds the largest number among the last underscore-separated parts of "name.bin" files, then
   * deletes every file whose name does not contain that number as text. Example: "x_100.bin",
   * "x_250.bin" and "x_250.bin.temp" give 250, so only "x_100.bin" is deleted.
   */
  protected static void cleanOldDbFiles(Context context, boolean isMalware) {
    String filesDir = getDbDir(context, isMalware);
    File[] files = new File(filesDir).listFiles();
    if (files == null || files.length == 0) {
      new StringBuilder("Empty db folder: ").append(filesDir);
      return;
    }
    int latestTS = 0;
    for (File file : files) {
      String[] parts = file.getName().split("\\.");
      // Only names with exactly one dot and a "bin" extension, compared without case, take part in
      // finding the latest number.
      if (parts.length == 2 && parts[1].equalsIgnoreCase("bin")) {
        parts = parts[0].split("_");
        String timeStamp = parts[parts.length - 1];
        new StringBuilder("timeStamp: ").append(timeStamp);
        new StringBuilder("latestTS: ").append(latestTS);
        // A last part that is not a decimal int makes parseInt throw, and that exception leaves
        // this method.
        latestTS = Math.max(Integer.parseInt(timeStamp), latestTS);
      }
    }
    // If no .bin file was found, the number stays 0 and only names containing the character "0"
    // are kept.
    for (File file : files) {
      if (!file.getName().contains(Integer.toString(latestTS))) {
        file.delete();
      }
    }
  }

  /**
   * Copies the bundled .tl asset only when no .tl file is already present in "static_db", so a
   * downloaded file is never overwritten here.
   */
  protected static void ensureStaticDb(Context context) {
    String dbName = findStaticDbPath(context);
    if (dbName != null) {
      return;
    }
    copyStaticDb(context);
  }

  public static void copyVirusIdJson(Context context) {
    File idDir = new File(context.getFilesDir().getAbsolutePath(), "virus_id");
    File dbFile = new File(idDir.getAbsolutePath(), "0.json");
    FileCopier.copyAsset(context, dbFile, "0.json");
  }

  /**
   * The asset name doubles as the target file name inside the malware or whitelist folder.
   */
  public static void copyDefaultDb(Context context, boolean isMalware) {
    String dbName = isMalware ? "v1_ldb_1568276130.bin" : "v1_bc_1568276130.bin";
    File dbFile = getDbFile(context, dbName, isMalware);
    FileCopier.copyAsset(context, dbFile, dbName);
  }

  public static void copyStaticDb(Context context) {
    File idDir = new File(context.getFilesDir().getAbsolutePath(), "static_db");
    File dbFile = new File(idDir.getAbsolutePath(), "db_20200508.tl");
    FileCopier.copyAsset(context, dbFile, "db_20200508.tl");
  }

  /**
   * The msg argument is used as the file name inside "virus_id"; returns true also when that file
   * already exists, since downloadFile then returns without error.
   */
  public boolean downloadVirusId(Context context, String url, String msg) {
    try {
      String dir = context.getFilesDir().getAbsolutePath() + "/" + "virus_id";
      downloadFile(url, dir, msg);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Always saves under the bundled default file name, whatever name the URL carries, so an
   * existing default file blocks the download.
   */
  public boolean downloadDb(Context context, String url, boolean isMalware) {
    try {
      String dir = context.getFilesDir().getAbsolutePath()
          + "/" + (isMalware
          ? "malware" : "whitelist");
      String defFileName =
          isMalware ? "v1_ldb_1568276130.bin" : "v1_bc_1568276130.bin";
      downloadFile(url, dir, defFileName);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public boolean downloadStaticDb(Context context, String url, String msg) {
    try {
      String dir = context.getFilesDir().getAbsolutePath() + "/" + "static_db";
      downloadFile(url, dir, msg);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Creates the directory if needed, then fetches the URL with a plain GET and writes the body to
   * the named file; throws IOException for any status other than 200.
   */
  private static void downloadFile(String url, String htmlcontentsdir, String filename)
      throws IOException {
    File creatingdir = new File(htmlcontentsdir);
    if (!creatingdir.exists()) {
      creatingdir.mkdirs();
    }
    File output = new File(htmlcontentsdir, filename);
    // An existing file is kept as is and counts as success; nothing is fetched.
    if (output.exists()) {
      new StringBuilder("downloadFileFromUrl: ")
          .append(output.getAbsolutePath())
          .append(" exists");
      return;
    }
    HttpURLConnection httpConn = (HttpURLConnection) new URL(url)
        .openConnection();
    int responseCode = httpConn.getResponseCode();
    new StringBuilder("HTTP GET url: ").append(url);
    new StringBuilder("HTTP GET response code: ").append(responseCode);
    if (responseCode != HttpURLConnection.HTTP_OK) {
      httpConn.disconnect();
      throw new IOException();
    }
    InputStream is = httpConn.getInputStream();
    // The flag lets the finally block remove a partly written file when writeStream throws, so a
    // later call will not mistake it for a finished download.
    boolean written = false;
    try {
      FileCopier.writeStream(output, is);
      written = true;
    } finally {
      if (!written) {
        output.delete();
      }
    }
    new StringBuilder("download file (").append(output.getAbsolutePath()).append(") success");
  }

  /**
   * Downloads with the API key header, saves to "<name>.temp", and replaces the target only if the
   * file's MD5 equals the expected one, ignoring case. Returns true only when the final rename
   * succeeds; a non-200 status or an MD5 mismatch returns false and leaves the current file in
   * place.
   */
  public static boolean fetchDbFromUrl(Context context, String url, String md5, boolean isMalware)
      throws IOException {
    HttpURLConnection httpConn = (HttpURLConnection) new URL(url)
        .openConnection();
    String apiKey = ScanHelper.readApiKey(context);
    httpConn.setRequestProperty("X-TL-APIKEY", apiKey);
    int responseCode = httpConn.getResponseCode();
    new StringBuilder("HTTP GET url: ").append(url);
    new StringBuilder("HTTP GET response code: ").append(responseCode);
    if (responseCode != HttpURLConnection.HTTP_OK) {
      httpConn.disconnect();
      return false;
    }
    if (responseCode == HttpURLConnection.HTTP_OK) {
      // The file name is the last slash-separated part of the URL; a URL ending in "/x_7.bin"
      // stores "x_7.bin".
      String[] parts = url.split("\\/");
      String dbName = parts[parts.length - 1];
      new StringBuilder("dbName: ").append(dbName);
      File dbFile = getDbFile(context, dbName, isMalware);
      File tmpFile = new File(dbFile.getAbsolutePath() + ".temp");

      FileCopier.writeStream(tmpFile, httpConn.getInputStream());
      String md5Calc = FileCopier.calcMd5(tmpFile, 8192);
      new StringBuilder("cal md5: ").append(md5Calc);
      if (md5Calc.equalsIgnoreCase(md5)) {
        // The old file is deleted first because File.renameTo may fail when the target already
        // exists.
        if (dbFile.exists()) {
          boolean deleteSucc = dbFile.delete();
          new StringBuilder("delete ").append(dbFile.getAbsolutePath()).append(
              deleteSucc ? "SUCCESS" : "FAILED");
        }
        boolean renameSucc = tmpFile.renameTo(dbFile);
        new StringBuilder("rename to ").append(dbFile.getAbsolutePath()).append(" ")
            .append(renameSucc ? "SUCCESS" : "FAILED");
        return renameSucc;
      }
    }
    return false;
  }

  public static File getDbFile(Context context, String fileName, boolean isMalware) {
    File rootDir = new File(getDbDir(context, isMalware));
    return new File(rootDir, fileName);
  }

  /**
   * Absolute path of "malware" when isMalware is true, else of "whitelist", under the app files
   * directory.
   */
  public static String getDbDir(Context context, boolean isMalware) {
    return new File(context.getFilesDir().getAbsolutePath(),
        isMalware ? "malware" : "whitelist").getAbsolutePath();
  }


  /**
   * Returns the first name with one dot and a "bin" extension in listFiles order, which the
   * platform does not sort; null when the folder is missing, empty or holds no such file.
   */
  public static String findLocalDbName(Context context, boolean isMalware) {
    String filesDir = getDbDir(context, isMalware);
    File[] files = new File(filesDir).listFiles();
    if (files != null && files.length > 0) {
      for (File file : files) {
        String[] parts = file.getName().split("\\.");
        if (parts.length == 2 && parts[1].equalsIgnoreCase("bin")) {
          return parts[0];
        }
      }
    }
    return null;
  }

  /**
   * Same matching rule as findLocalDbName but for a "tl" extension in "static_db", and it returns
   * the full absolute path rather than the base name.
   */
  public static String findStaticDbPath(Context context) {
    String filesDir = context.getFilesDir().getAbsolutePath() + "/" + "static_db";
    File[] files = new File(filesDir).listFiles();
    if (files != null && files.length > 0) {
      for (File file : files) {
        String[] parts = file.getName().split("\\.");
        if (parts.length == 2 && parts[1].equalsIgnoreCase("tl")) {
          return file.getAbsolutePath();
        }
      }
    }
    return null;
  }
}
