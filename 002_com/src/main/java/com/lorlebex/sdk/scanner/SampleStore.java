/*
 * Looks up installed packages and persists an "interest list" of scan items in private
 * SharedPreferences as a JSON array under "interest_list". Each item stores md5, apkPath and size;
 * reading parses the array and sorts by size, smallest first, and saving rewrites the whole array.
 * removeInterest reads, drops one matching item and saves again, so saved order becomes size
 * order.
 */
package com.lorlebex.sdk.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorlebex.sdk.model.AppScanResult;

/**
 * Package lookups and the persisted interest list.
 */
public class SampleStore {

  /**
   * Returns null when the package is not installed, since NameNotFoundException is swallowed.
   */
  public static PackageInfo getPackageInfo(Context context,
      String packageName) {
    PackageManager manager = context.getPackageManager();
    PackageInfo packageInfo = null;

    try {
      packageInfo = manager.getPackageInfo(packageName,
          PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return packageInfo;
  }

  /**
   * Returns false both for non-system apps and for packages that are not installed.
   */
  public static boolean isSystemApp(Context context, String packageName) {
    PackageInfo packageInfo = getPackageInfo(context, packageName);
    if (packageInfo == null) {
      return false;
    } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Reads the persisted interest list.
   *
   * @return the list of interests, ordered by size
   */
  public static List<AppScanResult> getInterestList(Context context) {
    System.currentTimeMillis();

    SharedPreferences settings = context.getSharedPreferences(
        "lorlebex_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
    String interestListStr = settings.getString("interest_list", "[]");
    List<AppScanResult> interests = parseInterestList(interestListStr);

    return interests;
  }

  /**
   * not only parse it into the list, but also order it
   *
   * @param strJson the JSONArray representing the interest list
   * @return list ordered by size, smallest first
   */
  private static List<AppScanResult> parseInterestList(String strJson) {
    List<AppScanResult> interestList = new ArrayList<AppScanResult>();
    try {
      JSONArray ja = new JSONArray(strJson);
      for (int i = 0; i < ja.length(); i++) {
        // Missing fields default to an empty string or size 0, so an empty object "{}" becomes an
        // item with md5 "", apkPath "" and size 0.
        JSONObject jo = ja.getJSONObject(i);
        AppScanResult item = new AppScanResult("", "");
        item.setMd5(jo.optString("md5", ""));
        item.setApkPath(jo.optString("apkPath", ""));
        item.setSizeInBytes(jo.optLong("size", 0L));
        interestList.add(item);
        new StringBuilder("parseSortedPersistedInterestList add: ").append(item.toString());
      }
      final class InterestComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
          AppScanResult k1 = (AppScanResult) o1;
          AppScanResult k2 = (AppScanResult) o2;
          long dif = k1.getSizeInBytes() - k2.getSizeInBytes();
          return dif == 0 ? 0 : (dif > 0 ? 1 : -1);
        }
      }
      // Sorting sits inside the try, so on a JSON error the items parsed so far are returned
      // unsorted.
      Collections.sort(interestList, new InterestComparator());
    } catch (JSONException e) {
      new StringBuilder("[persist-interest-map] - parsing error of: ")
          .append(strJson);
    }
    return interestList;
  }

  /**
   * persist the interest list
   */
  public static void saveInterestList(Context context, List<AppScanResult> interestList) {
    long start = System.currentTimeMillis();
    new StringBuilder("--> persist interest set of ").append(interestList.size());

    JSONArray ja = new JSONArray();
    for (AppScanResult item : interestList) {
      new StringBuilder("item: (").append(item.getMd5()).append(", ").append(
          item.getApkPath()).append(")");
    }
    Iterator iter = interestList.iterator();
    while (iter.hasNext()) {
      try {
        JSONObject jo = new JSONObject();
        AppScanResult appInfo = (AppScanResult) iter.next();
        // A null item is still written, as an empty object, so list length is kept on disk.
        if (appInfo == null) {
          Log.e("TL", "appInfo is null");
        } else {
          jo.put("md5", appInfo.getMd5());
          jo.put("apkPath", appInfo.getApkPath());
          jo.put("size", appInfo.getSizeInBytes());
        }
        ja.put(jo);
      } catch (JSONException e) {
      }
    }
    SharedPreferences settings = context
        .getSharedPreferences("lorlebex_cloudscan_sdk_shared_pref",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("interest_list", ja.toString());
    new StringBuilder("generated json ").append(ja.toString());
    // commit writes synchronously, so the new list is stored before this method returns.
    editor.commit();
    new StringBuilder("persistInterestList takes: ").append(System.currentTimeMillis() - start)
        .append(" milliseconds.");
  }

  /**
   * Removes only the first item whose MD5 matches, ignoring case, and saves the list even if
   * nothing matched.
   */
  public static void removeInterest(Context context, String md5) {
    new StringBuilder("removing interest of md5: ").append(md5);
    List<AppScanResult> unfinishedItems = getInterestList(context);
    for (AppScanResult ti : unfinishedItems) {
      if (ti.getMd5().equalsIgnoreCase(md5)) {
        unfinishedItems.remove(ti);
        break;
      }
    }
    saveInterestList(context, unfinishedItems);
  }

  /**
   * Treats the bytes as an unsigned number and pads with zeros to two hex digits per byte, keeping
   * leading zero bytes: {0x0A, 0x01} gives 2561 and width 4, so "0A01".
   */
  public static String toHexString(byte[] bytes) {
    BigInteger bi = new BigInteger(1, bytes);
    return String.format("%0" + (bytes.length << 1) + "X", bi);
  }
}
