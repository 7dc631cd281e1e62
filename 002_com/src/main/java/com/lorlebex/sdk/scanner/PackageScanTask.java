/*
 * Builds an AppDetailInfo for one package record when run as a Callable: call delegates to
 * buildScanResult, which calls createResult, which asks loadAppInfo for the record and copies its
 * fields into the result. Subclasses override loadAppInfo to fill the record first. The MD5 comes
 * from the record or is computed from the APK file, and static helpers give a certificate SHA-1 in
 * hex and the system-app flag.
 */
package com.lorlebex.sdk.scanner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import com.lorlebex.sdk.model.AppDetailInfo;
import com.lorlebex.sdk.data.PackageRecord;
import com.lorlebex.sdk.ngsescan.FileCopier;

public class PackageScanTask implements Callable {

  protected PackageRecord appInfo;

  @Override
  public Object call() throws Exception {
    return buildScanResult();
  }

  public PackageScanTask() {
  }

  public PackageScanTask(PackageRecord packageRecord) {
    this.appInfo = packageRecord;
  }

  public AppDetailInfo buildScanResult() throws Exception {
    System.currentTimeMillis();

    AppDetailInfo result = createResult();

    return result;
  }

  /**
   * Returns null for a null record or an empty MD5; a record without an APK path yields a result
   * holding only the package name.
   */
  public AppDetailInfo createResult() {

    PackageRecord pkgRecord = loadAppInfo();
    if (pkgRecord == null) {
      return null;
    }
    AppDetailInfo appDetailInfo = new AppDetailInfo(pkgRecord.getPackageName());
    String pkgPath = pkgRecord.getApkPath();
    if (pkgPath == null || pkgPath.isEmpty()) {
      return appDetailInfo;
    }
    File file = new File(pkgPath);
    // A stored MD5 avoids reading the whole APK; otherwise the file is hashed in 8192-byte chunks.
    String md5 = pkgRecord.getMd5() == null ? FileCopier.calcMd5(file, 8192)
        : pkgRecord.getMd5();
    if (md5 == null || md5.isEmpty()) {
      return null;
    }
    appDetailInfo.setMd5(md5);
    appDetailInfo.setAppName(pkgRecord.getAppName());
    appDetailInfo.setSizeInBytes(file.length());
    appDetailInfo.setApkPath(pkgPath);

    appDetailInfo.setVersionCode(pkgRecord.getVersionCode());
    appDetailInfo.setVersionName(pkgRecord.getVersionName());
    appDetailInfo.setAppName(pkgRecord.getAppName());
    appDetailInfo.setCertSha1(pkgRecord.getCertSha1());
    appDetailInfo.setSystemApp(pkgRecord.isSystemApp());
    return appDetailInfo;
  }

  protected PackageRecord loadAppInfo() {
    return appInfo;
  }

  /**
   * Hashes the whole DER encoding of the certificate with SHA-1 and returns it as uppercase hex,
   * or an empty string if parsing or hashing fails.
   */
  public static String getCertSha1(byte[] certificateBytes) {
    String sha1 = "";
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      X509Certificate cert = (X509Certificate) cf
          .generateCertificate(new ByteArrayInputStream(certificateBytes));
      MessageDigest md = MessageDigest.getInstance("SHA1");
      byte[] publicKey = md.digest(cert.getEncoded());
      sha1 = SampleStore.toHexString(publicKey);
    } catch (CertificateException e) {
      Log.e("TL", "certificate error");
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sha1;
  }

  public static boolean isSystemApp(PackageInfo packageInfo) {
    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
      return true;
    } else {
      return false;
    }
  }

}
