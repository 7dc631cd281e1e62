/*
 * Installs an update package: installPackage checks that the file exists, verifies it against the
 * given SHA-1 through PackageVerifier, then hands it to RecoverySystem; an empty return string
 * means success and any other string describes the failure.
 */
package com.baidu.otasdk.ota;

import android.content.Context;
import android.os.RecoverySystem;
import android.text.TextUtils;

import com.baidu.commonlib.interfaces.IUpgradeInterface;
import com.baidu.otasdk.plugin.PackageVerifier;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * update interface: verifies the package, then installs it through RecoverySystem
 */
public class DefaultUpgradeImpl implements IUpgradeInterface {
    /**
     * Held weakly so the upgrader does not keep the context alive.
     */
    final WeakReference<Context> contextRef;

    public DefaultUpgradeImpl(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    protected String install(File file) {
        String rst = "";
        try {
            RecoverySystem.installPackage(contextRef.get(), file);
        } catch (IOException e) {
            // A package that fails to install is deleted before the error text is returned.
            file.delete();
            e.printStackTrace();
            rst = "installPackage fail:" + e.toString();
        }
        return rst;
    }

    @Override
    public String installPackage(String path, String sha1) {

        File file = new File(path);
        if (!file.exists()) {
            return "installPackage error:file's not exist";
        }
        String verifyRst = verify(file,sha1);
        if(!TextUtils.isEmpty(verifyRst)){
            file.delete();
            return "verifyPackage fail:" + verifyRst;
        }
        return install(file);
    }

    /**
     * Subclasses may override verify or isSystemUpgrade; by default true is passed, treating each
     * package as a system upgrade.
     */
    protected String verify(File file,String sha1){
        return PackageVerifier.verify(file, sha1, isSystemUpgrade());
    }

    protected boolean isSystemUpgrade() {
        return true;
    }
}
