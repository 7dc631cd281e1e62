/*
 * Helpers for four jobs: connectivity checks, this app's version and label, wrapping JSON entries
 * into an upload array, and hashing an APK's signature-file entries. buildUploadJson stamps each
 * entry with an encrypted device id, the package, its label, constant id and type values, and a
 * seconds timestamp. readApkSignature returns null for several structural oddities in the archive,
 * as well as when it finds no signature files.
 */
package com.baidu.security.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.security.config.SecurityFlags;

/**
 * 网络工具
 */
public class NetworkUtil {
	/**
	 * 是否使用wifi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// No active network counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		} else {
			int type = info.getType();
			// Only TYPE_WIFI returns true; mobile or other active types return false.
			if (ConnectivityManager.TYPE_WIFI == type) {
				return true;
			}
			return false;
		}

	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		} else {
			// A network that is active but not yet connected, for example still connecting,
			// returns false.
			return info.isConnected();
		}
	}

	/**
	 * Same as {@link #isNetworkConnected(Context)}, under the name the scan tasks use.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * 获取当前版本的版本名称
	 *
	 * @param pContext 需要版本名称的包所在机器的上下文
	 * @return 版本名称
	 */
	public static String getAppVersionName(Context pContext) {
		String versionName = "";
		try {

			String pkName = pContext.getPackageName();

			PackageInfo pinfo = pContext.getPackageManager().getPackageInfo(
					pkName, 0);
			if (pinfo != null) {
				versionName = pinfo.versionName;
			}
		} catch (Exception e) {
			FileTools.logError(e);
		}
		return versionName;
	}

	/**
	 * 获取当前版本的版本号
	 *
	 * @param pContext 需要版本号的包所在机器的上下文
	 * @return 版本号
	 */
	public static int getAppVersionCode(Context pContext) {
		// 0 is returned when the lookup fails or throws.
		int versionCode = 0;
		try {
			String pkName = pContext.getPackageName();
			PackageInfo pinfo = pContext.getPackageManager().getPackageInfo(
					pkName, 0);
			if (pinfo != null) {
				versionCode = pinfo.versionCode;
			}
		} catch (Exception e) {
			FileTools.logError(e);
		}
		return versionCode;
	}

	/**
	 * 获取app的名称
	 *
	 * @param pContext 需要app的名称的包所在机器的上下文
	 * @return app名称
	 */
	public static String getAppName(Context pContext) {
		// No exception handling, so PackageManager failures reach the caller.
		return pContext.getApplicationInfo().loadLabel(
				pContext.getPackageManager()).toString();
	}

	/**
	 * 构建默认的post表单
	 */
	public static JSONArray buildUploadJsonDefault(Context pContext,
			Collection<JSONObject> jsonArray) {
		// Passing "" as replay selects the "uploadlocalresult" debug cache file.
		return buildUploadJson(pContext, jsonArray, "");
	}

	/**
	 * 构建表单
	 */
	public static JSONArray buildUploadJson(Context pContext,
			Collection<JSONObject> jsonArray, String replay) {
		// Any exception discards every entry built so far and returns null.
		try {
			JSONArray jsonReports = new JSONArray();
			for (JSONObject jo : jsonArray) {
				JSONObject jsonSubReport = new JSONObject();

				jsonSubReport.put("uid", DeviceUtil.getEncryptedDeviceId(pContext));

				jsonSubReport.put("pkg", pContext.getPackageName());

				pContext.getApplicationInfo().loadLabel(pContext.getPackageManager())
						.toString();
				jsonSubReport.put("name", pContext.getApplicationInfo()
						.loadLabel(pContext.getPackageManager()).toString());

				jsonSubReport.put("id", "100503001");
				jsonSubReport.put("type", "4");
				jsonSubReport.put("data", jo);
				// Milliseconds divided by 1000 gives whole seconds: 12,345 ms becomes 12.
				jsonSubReport.put("time", System.currentTimeMillis() / 1000);
				jsonReports.put(jsonSubReport);
			}

			// Only debug builds write the array to a cache file, whose name depends on whether
			// replay is empty.
			if (SecurityFlags.debug) {
				if (TextUtils.isEmpty(replay)) {
					FileTools.writeToCacheFile(pContext, "uploadlocalresult",
							jsonReports.toString());
				} else {
					FileTools.writeToCacheFile(pContext, "feedback_replay",
							jsonReports.toString());
				}
			}
			return jsonReports;
		} catch (Exception ex) {
			FileTools.logError(ex);
			return null;
		}
	}

	/**
	 * 根据apk返回签名
	 */
	public static String readApkSignature(String apkPath) {
		// Walks every archive entry and marks the archive suspect (bbb) when an entry's comment or
		// extra field exceeds 32767, or when more than one entry is named classes.dex. For each
		// top-level META-INF .RSA, .DSA or .EC entry it looks up the matching .SF entry, then
		// MD5-hashes the sorted .SF files read back to back. It returns null when no .SF is found
		// or bbb is set, and "" when an exception stops it before hashing.
		ZipFile apk = null;
		Vector certs = new Vector();
		List<ZipEntry> entrys = new ArrayList<ZipEntry>();
		SequenceInputStream stream = null;
		String OrigMd5 = "";
		boolean bbb = false;
		try {
			apk = new ZipFile(apkPath);
			Enumeration<?> entries = apk.entries();
			int dexNumber = 0;
			while (entries.hasMoreElements()) {
				ZipEntry currentZip = (ZipEntry) entries.nextElement();
				String _comment = currentZip.getComment();
				if (_comment != null) {
					if (_comment.length() > 32767) {
						bbb = true;
					}
				}
				byte[] extra = currentZip.getExtra();
				if (extra != null) {
					if (extra.length > 32767) {
						bbb = true;
					}
				}
				String name = currentZip.getName().trim();
				// Names are trimmed and compared case-insensitively, so near-duplicate names like
				// " CLASSES.DEX" also count.
				if ("classes.dex".equalsIgnoreCase(name)) {
					dexNumber++;
				}
				if (dexNumber > 1) {
					bbb = true;
				}
				if (!(currentZip.isDirectory()) && name.startsWith("META-INF")) {
					String temp = name.replace("META-INF/", "");
					// Excluding names that still contain "/" keeps files in META-INF
					// subdirectories out.
					if (!(temp.contains("/"))
							&& (((temp.endsWith(".RSA"))
									|| (temp.endsWith(".DSA")) || (temp
										.endsWith(".EC"))))) {
						String sfName = "";
						if ((temp.endsWith(".RSA")) || (temp.endsWith(".DSA"))) {
							// ".RSA" and ".DSA" are 4 characters and ".EC" is 3, so
							// META-INF/CERT.RSA maps to META-INF/CERT.SF.
							sfName = name.substring(0, name.length() - 4)
									+ ".SF";
						} else if (temp.endsWith(".EC")) {
							sfName = name.substring(0, name.length() - 3)
									+ ".SF";
						}

						if (!TextUtils.isEmpty(sfName)) {
							ZipEntry sfEntry = apk.getEntry(sfName);
							if (sfEntry != null) {
								entrys.add(sfEntry);
							}
						}

					}
				}
			}

			if (entrys != null && entrys.size() != 0) {
				// Sorting by name makes the digest independent of the order of entries in the zip.
				Collections.sort(entrys, new Comparator<ZipEntry>() {
					public int compare(ZipEntry f1, ZipEntry f2) {
						return f1.getName().compareTo(f2.getName());
					}
				});

				for (ZipEntry zipEntry : entrys) {
					certs.add(apk.getInputStream(zipEntry));
				}
				// The stream reads each .SF file fully before the next, so the MD5 covers their
				// concatenated bytes.
				stream = new SequenceInputStream(certs.elements());
				OrigMd5 = Md5Util.md5Stream(stream);
			} else {
				// The finally block still runs on this early return.
				return null;
			}
		} catch (Exception ex) {
			FileTools.logError(ex);

		} finally {
			if (apk != null) {
				try {
					apk.close();
				} catch (IOException e) {
					FileTools.logError(e);
				}
			}

			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					FileTools.logError(e);
				}
			}
		}
		// This is checked after the hash is computed, so a suspect archive yields null even when a
		// digest exists.
		if (bbb) {
			return null;
		}
		return OrigMd5;
	}

	/**
	 * 安卓版本
	 */
	public static String getAndroidRelease() {
		String androidrelease = "";

		// String.valueOf turns a null RELEASE into the text "null".
		androidrelease = String.valueOf(Build.VERSION.RELEASE);
		return androidrelease;
	}

}
