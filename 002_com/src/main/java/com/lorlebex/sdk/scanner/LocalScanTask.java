/*
 * Scans an APK file on disk: when the record has no app name yet, it reads the archive with
 * PackageManager and fills the record's name, version, package name, system flag and signing
 * certificate SHA-1 before the base class builds the result.
 */
package com.lorlebex.sdk.scanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorlebex.sdk.data.PackageRecord;

public class LocalScanTask extends PackageScanTask {

  private Context context;

  public LocalScanTask(Context context, PackageRecord packageRecord) {
    super(packageRecord);
    this.context = context;
  }

  /**
   * Returns null when the archive cannot be parsed, which makes createResult return null; setting
   * sourceDir and publicSourceDir lets getApplicationLabel read the label from the archive file.
   */
  @Override
  protected PackageRecord loadAppInfo() {
    if (appInfo.getAppName() == null) {
      PackageManager pm = context.getPackageManager();
      PackageInfo packageInfo = pm
          .getPackageArchiveInfo(appInfo.getApkPath(), PackageManager.GET_SIGNATURES);
      if (packageInfo == null) {
        return null;
      }
      packageInfo.applicationInfo.sourceDir = appInfo.getApkPath();
      packageInfo.applicationInfo.publicSourceDir = appInfo.getApkPath();
      String appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
      fillAppInfo(packageInfo, appName);
    }
    return appInfo;
  }

  protected void fillAppInfo(PackageInfo packageInfo, String appName) {
    appInfo.setSystemApp(isSystemApp(packageInfo));
    appInfo.setVersionCode(packageInfo.versionCode);
    appInfo.setVersionName(packageInfo.versionName);
    appInfo.setAppName(appName);
    appInfo.setPackageName(packageInfo.packageName);
    // Only the first signature is hashed; signatures are present because GET_SIGNATURES was
    // requested.
    String certSha1 = getCertSha1(packageInfo.signatures[0].toByteArray());
    appInfo.setCertSha1(certSha1);
  }

}
