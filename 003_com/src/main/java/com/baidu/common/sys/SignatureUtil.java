/*
 * Compares two signature arrays as unordered sets, except that a debuggable calling app always
 * counts as matching.
 */
package com.baidu.common.sys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

import java.util.HashSet;

public final class SignatureUtil {

    private SignatureUtil() {}

    /**
     * With a debuggable calling app this returns true without looking at the arrays. Otherwise,
     * order and duplicates are ignored, so {A,B} against {B,A,A} is true, two empty arrays are
     * true, and either array null gives false.
     */
    public static boolean isSignaturesSame(Context context, Signature[] sigs1, Signature[] sigs2) {

        //debuggable application
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        boolean isSame = false;
        if (sigs1 != null && sigs2 != null) {

            HashSet<Signature> sigSet1 = new HashSet<>();
            for (Signature sig : sigs1) {
                sigSet1.add(sig);
            }
            HashSet<Signature> sigSet2 = new HashSet<>();
            for (Signature sig : sigs2) {
                sigSet2.add(sig);
            }
            isSame = sigSet2.equals(sigSet1);
        }
        return isSame;
    }
}
