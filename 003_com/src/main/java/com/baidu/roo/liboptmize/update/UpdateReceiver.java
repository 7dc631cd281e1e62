/*
 * Handles an update-result broadcast whose "data" bundle carries a code, product id and APK path.
 * When the code is 0 and the product id equals the configured one, the APK is checked to have this
 * app's package name and signatures, and if the main process is running, its path is handed to
 * AppUpdateIntentService. init(channel) chooses the product id and pass; onReceive calls it first
 * so the comparison uses the channel's values, and RooApp reads the same static values through the
 * getters to configure the OTA SDK.
 */
package com.baidu.roo.liboptmize.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.common.ChannelUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.common.sys.SignatureUtil;
import com.baidu.hive.Reporter;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver {

	public static final String DAISHU_RESULT_BUNDLE = "data";
	public static final String DAISHU_RESULT_BUNDLE_CODE = "code";
	public static final String DAISHU_RESULT_BUNDLE_PRODUCTID = "productid";
	public static final String DAISHU_RESULT_BUNDLE_VERSION = "version";
	public static final String DAISHU_RESULT_BUNDLE_SHA1 = "sha1";
	public static final String DAISHU_RESULT_BUNDLE_PATH = "path";
	public static final String DAISHU_RESULT_BUNDLE_MSG = "msg";

	/**
	 * Overwritten by init when the channel contains "test"; later non-test calls never switch
	 * back.
	 */
	private static String productId = "YOUR_PRODUCT_ID";
	private static String pidPass = "YOUR_PID_PASS";
	private static String TAG = "UpdateReceiver";

	/**
	 * Returns false when the archive cannot be parsed or carries no signatures; otherwise compares
	 * the installed app's signatures with the archive's through SignatureUtil.
	 */
	private boolean verifySignature(Context context, String apkPath) {
		PackageInfo pkgInfo = context.getPackageManager()
				.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);


		if (pkgInfo != null) {
			if (pkgInfo.signatures == null) {
				return false;
			}
		} else {
			return false;
		}
		Signature[] ownSignatures = null;
		try {
			// If this package cannot be looked up, ownSignatures stays null and is still passed on
			// to the comparison.
			ownSignatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return SignatureUtil.isSignaturesSame(context, ownSignatures, pkgInfo.signatures);
	}

	/**
	 * getPkgName returns null for an unparseable archive, and equals(null) is false, so such a
	 * file is rejected.
	 */
	private boolean isSelfPackage(Context context, String apkPath) {
		File apkFile = new File(apkPath);
		String pkgName = getPkgName(context, apkFile);
		return context.getPackageName().equals(pkgName);
	}

	/**
	 * A null or empty path does nothing and reports nothing; otherwise the receive is reported
	 * with whether the main process is running.
	 */
	private void handleApkUpdate(final Context context, final String apkPath) {
		if (!TextUtils.isEmpty(apkPath)) {
			if (PackageManagerUtils.isMainProcessRunning(context)) {
				Reporter.getInstance().reportApkUpdateReceive(true);
				// The package-name check runs first, so the signature check is skipped for an APK
				// of another package.
				if (isSelfPackage(context, apkPath) && verifySignature(context, apkPath)) {
					final Intent intent = new Intent(context, AppUpdateIntentService.class);
					Bundle bundle = new Bundle();
					bundle.putString(DAISHU_RESULT_BUNDLE_PATH, apkPath);
					intent.putExtras(bundle);
					context.startService(intent);
				} else {
					BDLog.i(TAG, "check pkg name failed or check sign failed");
				}
			} else {
				Reporter.getInstance().reportApkUpdateReceive(false);
			}
		}
	}

	public static String getUpdatePidPass() {
		return pidPass;
	}

	public static String getUpdateProductId() {
		return productId;
	}

	/**
	 * channel must be non-null, since contains is called on it directly.
	 */
	public static void init(String channel) {
		if (channel.contains("test")) {
			BDLog.i(TAG, "channel test");
			productId = "YOUR_TEST_PRODUCT_ID";
			pidPass = "YOUR_TEST_PID_PASS";
		}
	}

	/**
	 * Reads only the archive's applicationInfo; returns null when parsing fails or no
	 * applicationInfo is present.
	 */
	protected String getPkgName(Context context, File apkFile) {
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			ApplicationInfo aInfo = packageInfo.applicationInfo;
			if (aInfo != null) {
				return aInfo.packageName;
			}
			return null;
		}
		return null;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		BDLog.i(TAG, "onReceive");
		// Runs before the product id comparison below, so productId matches the current channel.
		init(ChannelUtil.getChannel(context));

		if (intent == null) {
			BDLog.e(TAG, "intent is null");
			return;
		}

		Bundle bundle = intent.getBundleExtra(DAISHU_RESULT_BUNDLE);
		if (bundle == null) {
			BDLog.e(TAG, "intent data is null");
			return;
		}

		// A missing code defaults to -1, so only an explicit 0 counts as success.
		int code = bundle.getInt(DAISHU_RESULT_BUNDLE_CODE, -1);
		String msg = bundle.getString(DAISHU_RESULT_BUNDLE_MSG);
		String productStr = bundle.getString(DAISHU_RESULT_BUNDLE_PRODUCTID);
		BDLog.i(TAG, "onReceive code: " + code + " msg: " + msg + " productId: " + productStr);

		if (0 == code) {
			// version and sha1 are only logged; the path alone drives the update.
			String version = bundle.getString(DAISHU_RESULT_BUNDLE_VERSION);
			String sha1 = bundle.getString(DAISHU_RESULT_BUNDLE_SHA1);
			String apkPath = bundle.getString(DAISHU_RESULT_BUNDLE_PATH);

			BDLog.i(TAG, "onReceive version: " + version + " shal: " + sha1
					+ " path: " + apkPath);

			// A null product id is dropped without logging, unlike a mismatched one.
			if (productStr != null) {
				if (productStr.equals(productId)) {
					handleApkUpdate(context, apkPath);
				} else {
					BDLog.i(TAG, "pid error!");
				}
			}
		}
	}
}
