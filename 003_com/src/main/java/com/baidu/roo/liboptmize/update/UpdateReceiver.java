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

	private static String productId = "YOUR_PRODUCT_ID";
	private static String pidPass = "YOUR_PID_PASS";
	private static String TAG = "UpdateReceiver";

	/**
	 * Accepts the archive only if it parses, carries signatures, and SignatureUtil judges them the
	 * same as this installed app's own signatures.
	 */
	private boolean verifySignature(Context paramContext, String paramString) {
		PackageInfo pkgInfo = paramContext.getPackageManager()
				.getPackageArchiveInfo(paramString, PackageManager.GET_SIGNATURES);


		if (pkgInfo != null) {
			if (pkgInfo.signatures == null) {
				return false;
			}
		} else {
			return false;
		}
		// Stays null if looking up our own package fails; that null is still handed to
		// SignatureUtil.isSignaturesSame.
		Signature[] arrayOfSignature = null;
		try {
			arrayOfSignature = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return SignatureUtil.isSignaturesSame(paramContext, arrayOfSignature, pkgInfo.signatures);
	}

	/**
	 * Compares the package name declared inside the archive with our own; a file that cannot be
	 * parsed gives null, which never equals our name.
	 */
	private boolean isSelfPackage(Context paramContext, String paramString) {
		File paramFile = new File(paramString);
		String pkgName = getPkgName(paramContext, paramFile);
		return paramContext.getPackageName().equals(pkgName);
	}

	/**
	 * An empty or null path does nothing and reports nothing. Otherwise the receipt is reported as
	 * true or false depending on whether the main process is running, and only then are the name
	 * and signature checks made.
	 */
	private void handleApkUpdate(final Context paramContext, final String paramString) {
		if (!TextUtils.isEmpty(paramString)) {
			if (PackageManagerUtils.isMainProcessRunning(paramContext)) {
				Reporter.getInstance().reportApkUpdateReceive(true);
				// The name check runs first, and && skips the signature check when it fails; the
				// install work is handed to AppUpdateIntentService under the "path" key.
				if (isSelfPackage(paramContext, paramString) && verifySignature(paramContext, paramString)) {
					final Intent intent = new Intent(paramContext, AppUpdateIntentService.class);
					Bundle bundle = new Bundle();
					bundle.putString(DAISHU_RESULT_BUNDLE_PATH, paramString);
					intent.putExtras(bundle);
					paramContext.startService(intent);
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
	 * Any channel containing "test" switches both the product id and pass to the test pair. A
	 * non-test channel never switches them back within the same process.
	 */
	public static void init(String paramString) {
		if (paramString.contains("test")) {
			BDLog.i(TAG, "channel test");
			productId = "YOUR_TEST_PRODUCT_ID";
			pidPass = "YOUR_TEST_PID_PASS";
		}
	}

	protected String getPkgName(Context paramContext, File paramFile) {
		// A flags value of 1 is PackageManager.GET_ACTIVITIES; only applicationInfo is read here.
		PackageInfo packageInfo = paramContext.getPackageManager()
				.getPackageArchiveInfo(paramFile.getAbsolutePath(), 1);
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
	public void onReceive(final Context paramContext, final Intent paramIntent) {
		BDLog.i(TAG, "onReceive");
		// Runs before every broadcast so that productId matches the channel before the product id
		// in the payload is compared.
		init(ChannelUtil.getChannel(paramContext));

		if (paramIntent == null) {
			BDLog.e(TAG, "intent is null");
			return;
		}

		Bundle bundle = paramIntent.getBundleExtra(DAISHU_RESULT_BUNDLE);
		if (bundle == null) {
			BDLog.e(TAG, "intent data is null");
			return;
		}

		// A missing code reads as -1, so only an explicit 0 counts as a successful result.
		int code = bundle.getInt(DAISHU_RESULT_BUNDLE_CODE, -1);
		String msg = bundle.getString(DAISHU_RESULT_BUNDLE_MSG);
		String productStr = bundle.getString(DAISHU_RESULT_BUNDLE_PRODUCTID);
		BDLog.i(TAG, "onReceive code: " + code + " msg: " + msg + " productId: " + productStr);

		if (0 == code) {
			String version = bundle.getString(DAISHU_RESULT_BUNDLE_VERSION);
			String shal = bundle.getString(DAISHU_RESULT_BUNDLE_SHA1);
			String apkFile = bundle.getString(DAISHU_RESULT_BUNDLE_PATH);

			BDLog.i(TAG, "onReceive version: " + version + " shal: " + shal
					+ " path: " + apkFile);

			// A payload with no product id, or a product id other than the configured one, never
			// starts an update.
			if (productStr != null) {
				if (productStr.equals(productId)) {
					handleApkUpdate(paramContext, apkFile);
				} else {
					BDLog.i(TAG, "pid error!");
				}
			}
		}
	}
}
