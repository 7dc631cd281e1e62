/*
 * Collects the handset's hardware identifiers (per-slot device ids or IMEIs, MEIDs, the Android id
 * and a SIM count) and caches them for later calls. The public synchronized getters try a static
 * field first, then IdStorage, and only then query TelephonyManager, saving any result they build
 * to both places. getDeviceId merges the four-entry output of getSlotDeviceIds with the two-entry
 * output of getMeids into one six-entry array. Each query checks READ_PHONE_STATE first and routes
 * any Throwable to ErrorLogger. Either way the caller gets empty, null or "0" values rather than
 * an exception.
 */
package com.baidu.sec.mobileid;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.sec.mobileid.util.IdStorage;
import com.baidu.sec.mobileid.util.ReflectUtil;
import com.baidu.sec.mobileid.util.ErrorLogger;

import java.lang.reflect.Method;

/**
 * All state is static, so every Context in the process shares one set of cached ids. The public
 * getters are synchronized on the class so two threads cannot both fill the same cache.
 */
public class MobileId {

    /**
     * The primary/secondary pair is filled only by getDeviceIdsByReflection. It is reused while
     * either entry is non-empty, so that lookup runs at most until it yields something.
     */
    private static String mPrimaryDeviceId  = null;
    private static String mSecondaryDeviceId = null;

    private static String mDefaultDeviceId = null;

    private static String[] mDeviceIds = null;

    /**
     * -1 means the SIM count has not been worked out yet; any cached value is at least 1.
     */
    private static int mSimCount = -1;
    /**
     * Starts empty rather than null so that the TextUtils.isEmpty test in getAid treats the first
     * call and an unset value alike.
     */
    private static String mAid = "";

    /**
     * Returns four ids: the first pair (IMEIs on API 26+, device ids below) and the device id pair.
     * Empty first entries of each pair fall back to the default device id.
     */
    private static String[] getSlotDeviceIds(Context context) {
        // API 26 and up reads IMEIs into slots 0 and 1, and device ids into slots 2 and 3. For
        // example, with two phones slot0 is getImei(0) and slot2 is getDeviceId(0). With one
        // phone, slots 1 and 3 stay "".
        if (Build.VERSION.SDK_INT > 25) {
            String slot0 = "";
            String slot1 = "";
            String slot2 = "";
            String slot3 = "";
            try {
                if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                        android.os.Process.myPid(),
                        android.os.Process.myUid())
                        == PackageManager.PERMISSION_DENIED) {
                    return new String[]{slot0, slot1, slot2, slot3};
                }
                // getPhoneCount2 is used uncached here, while the API 21–22 branch below uses the
                // cached getSimCount.
                if (getPhoneCount2(context) > 1) {
                    String[] imeiIds = getImeis(context);
                    slot0 = imeiIds[0];
                    slot1 = imeiIds[1];
                    String[] deviceIds = getDeviceIdsDirect(context);
                    slot2 = deviceIds[0];
                    slot3 = deviceIds[1];
                } else {
                    slot0 = getImei2(context);
                    slot2 = getLegacyDeviceId(context);
                }
                if (TextUtils.isEmpty(slot0)) {
                    slot0 = getLegacyDeviceId(context);
                }
                if (TextUtils.isEmpty(slot2)) {
                    slot2 = getLegacyDeviceId(context);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            return new String[]{slot0, slot1, slot2, slot3};
        }

        // On API 23–25 there is no IMEI call, so both pairs hold the same two device ids.
        if (Build.VERSION.SDK_INT > 22) {
            String slot0 = "";
            String slot1 = "";
            String slot2 = "";
            String slot3 = "";
            try {
                if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                        android.os.Process.myPid(),
                        android.os.Process.myUid())
                        == PackageManager.PERMISSION_DENIED) {
                    return new String[]{slot0, slot1, slot2, slot3};
                }

                if (getPhoneCount2(context) > 1) {
                    String[] deviceIds =
                            getDeviceIdsDirect(context);
                    slot0 = deviceIds[0];
                    slot1 = deviceIds[1];
                    slot2 = deviceIds[0];
                    slot3 = deviceIds[1];
                } else {
                    slot0 = getLegacyDeviceId(context);
                    slot2 = slot0;
                }
                if (TextUtils.isEmpty(slot0)) {
                    slot0 = getLegacyDeviceId(context);
                }
                if (TextUtils.isEmpty(slot2)) {
                    slot2 = getLegacyDeviceId(context);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            return new String[]{slot0, slot1, slot2, slot3};
        }
        if (Build.VERSION.SDK_INT > 20) {
            String slot0 = "";
            String slot1 = "";
            String slot2 = "";
            String slot3 = "";
            try {
                if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                        android.os.Process.myPid(),
                        android.os.Process.myUid())
                        == PackageManager.PERMISSION_DENIED) {
                    return new String[]{slot0, slot1, slot2, slot3};
                }

                // getSimCount may come from IdStorage, so a count saved earlier decides the
                // dual-slot path without a fresh query.
                if (getSimCount(context) > 1) {
                    String[] methodInvoke = getDeviceIdsByMethodLookup(context);
                    slot0 = methodInvoke[0];
                    slot1 = methodInvoke[1];
                    slot2 = methodInvoke[0];
                    slot3 = methodInvoke[1];
                } else {
                    slot0 = getLegacyDeviceId(context);
                    slot2 = slot0;
                }
                if (TextUtils.isEmpty(slot0)) {
                    slot0 = getLegacyDeviceId(context);
                }
                if (TextUtils.isEmpty(slot2)) {
                    slot2 = getLegacyDeviceId(context);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            return new String[]{slot0, slot1, slot2, slot3};
        }

        String slot0 = "";
        String slot1 = "";
        String slot2 = "";
        String slot3 = "";
        try {
            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid())
                    == PackageManager.PERMISSION_DENIED) {
                return new String[]{slot0, slot1, slot2, slot3};
            }

            // Below API 21 there is no per-slot call on TelephonyManager, so both pairs come from
            // the reflective search. That search keeps its result in static fields across calls.
            String[] methodInvoke = getDeviceIdsByReflection(context);
            slot0 = methodInvoke[0];
            slot1 = methodInvoke[1];
            slot2 = methodInvoke[0];
            slot3 = methodInvoke[1];
            if (TextUtils.isEmpty(slot0)) {
                slot0 = getLegacyDeviceId(context);
            }
            if (TextUtils.isEmpty(slot2)) {
                slot2 = getLegacyDeviceId(context);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return new String[]{slot0, slot1, slot2, slot3};
    }

    /**
     * MEIDs are read only on API 26 and up. Older devices get two empty strings, which getDeviceId
     * turns into "0".
     */
    private static String[] getMeids(Context context) {
        String slot0 = "";
        String slot1 = "";

        try {
            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid())
                    == PackageManager.PERMISSION_DENIED) {
                return new String[]{slot0, slot1};
            }

            if (Build.VERSION.SDK_INT > 25) {
                if (getPhoneCount2(context) > 1) {
                    String[] meidPair = getMeidPair(context);
                    slot0 = meidPair[0];
                    slot1 = meidPair[1];
                } else {
                    slot0 = getMeid2(context);
                    slot1 = "";
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return new String[] {slot0, slot1};
    }

    /**
     * Returns at least 1. It uses getPhoneCount on API 23+ and the active subscription count on
     * API 22, and stays 1 below that. A reported 0 (for example, no active SIM on API 22) or any
     * exception also gives 1.
     */
    private static int getPhoneCount2(Context context) {
        try {
            int phoneCount = 1;

            if (Build.VERSION.SDK_INT >= 23) {
                phoneCount = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount();
            } else if (Build.VERSION.SDK_INT >= 22) {
                phoneCount = SubscriptionManager.from(context).getActiveSubscriptionInfoCount();
            }

            if (phoneCount == 0) {
                phoneCount = 1;
            }

            return phoneCount;
        }catch (Throwable e) {
            ErrorLogger.log(e);

            return 1;
        }
    }

    /**
     * Calls each declared method of GetTelephonyManager statically with the context. For each
     * non-null result, it calls each declared method of GetDeviceId with slot 1, that object and
     * the context. The first non-empty string that differs from the default getDeviceId() becomes
     * the secondary id.
     */
    private static String[] getDeviceIdsByReflection(Context context) {
        try {
            if (TextUtils.isEmpty(mPrimaryDeviceId) && TextUtils.isEmpty(mSecondaryDeviceId)) {

                TelephonyManager telephonyManager = (TelephonyManager)(GetTelephonyManager.getDefaultTm(context));

                mPrimaryDeviceId = telephonyManager.getDeviceId();

                Class className = GetTelephonyManager.class;

                Method[] methods = className.getDeclaredMethods();
                for (Method method : methods) {
                    final Object obj =  ReflectUtil.invoke(method, null, context);

                    if (null != obj) {
                        Class dmClassName = GetDeviceId.class;

                        Method[] dmClassMethods = dmClassName.getDeclaredMethods();

                        for (Method dmClassMethod : dmClassMethods) {
                            final Object dmResult = ReflectUtil.invoke(dmClassMethod, null, 1, obj, context);
                            if (null != dmResult) {
                                String secondId = (String)dmResult;

                                if (!TextUtils.isEmpty(secondId) && !(mPrimaryDeviceId.equals(secondId))) {
                                    mSecondaryDeviceId = secondId;
                                    // The break leaves only the inner loop, so the outer loop
                                    // keeps trying the remaining GetTelephonyManager methods and
                                    // later matches can replace the stored secondary id.
                                    break;
                                }

                            }

                        }
                    }
                }
            }
        } catch (Throwable e) {

            ErrorLogger.log(e);
        }

        return new String[] {mPrimaryDeviceId, mSecondaryDeviceId};
    }

    /**
     * Finds getDeviceId(int) by name through ReflectUtil and calls it for slots 0 and 1. This
     * reaches the per-slot call on API levels where it is not public. An entry stays null if its
     * lookup or call fails.
     */
    private static String[] getDeviceIdsByMethodLookup(Context context){
        final String[] ids = new String[2];
        try {
            TelephonyManager telephonyManager = (TelephonyManager)(GetTelephonyManager.getDefaultTm(context));

            final Method method = ReflectUtil.getMethod(telephonyManager.getClass(), "getDeviceId", int.class);

            String primaryDeviceId = (String) ReflectUtil.invoke(method, telephonyManager, 0);

            String secondaryDeviceId = (String) ReflectUtil.invoke(method, telephonyManager, 1);

            ids[0] = primaryDeviceId;
            ids[1] = secondaryDeviceId;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return ids;
    }

    /**
     * Calls the public per-slot getDeviceId directly. Entries are left null when a call throws.
     */
    private static String[] getDeviceIdsDirect(Context context) {
        final String[] ids = new String[2];

        try {
            TelephonyManager telephonyManager = (TelephonyManager)(GetTelephonyManager.getDefaultTm(context));

            ids[0] = telephonyManager.getDeviceId(0);
            ids[1] = telephonyManager.getDeviceId(1);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return ids;
    }

    /**
     * Uses the context's own TelephonyManager and the slot-less getDeviceId. It returns "" on any
     * exception, but can pass on a null from the platform.
     */
    private static String getLegacyDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getDeviceId();
        } catch (Throwable e) {
            ErrorLogger.log(e);

            return "";
        }
    }


    /**
     * A stored value wins over a fresh read. Only when storage is empty is
     * Settings.Secure.ANDROID_ID read and saved. If that read yields null, mAid stays empty, so
     * the next call tries again.
     */
    public static synchronized String getAid(Context context) {

        try {
            if (TextUtils.isEmpty(mAid)) {
                IdStorage storage = new IdStorage(context);
                String id = storage.loadAid();

                if (TextUtils.isEmpty(id)) {

                    String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    storage.saveAid(aid);
                    id = aid;
                }
                mAid = id;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return mAid;
    }

    /**
     * Looks in memory, then storage, then the device. On a device read an empty id becomes "0".
     * Because "0" is non-empty, it is cached and persisted and stops later retries.
     */
    public static synchronized String getDefaultDeviceId(Context context) {
        String deviceId = "";
        try {
            if (!TextUtils.isEmpty(mDefaultDeviceId)) {
                return mDefaultDeviceId;
            }

            IdStorage storage = new IdStorage(context);
            deviceId = storage.loadDefaultDeviceId();

            if (!TextUtils.isEmpty(deviceId)) {
                mDefaultDeviceId = deviceId;
                return deviceId;
            }

            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid())
                    == PackageManager.PERMISSION_DENIED) {
                // Returns without caching, so a later call after the permission is granted still
                // reaches the device.
                return deviceId;
            }

            deviceId = getLegacyDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "0";
            }
            mDefaultDeviceId = deviceId;
            storage.saveDefaultDeviceId(deviceId);

        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return deviceId;
    }

    /**
     * Builds a six-entry array: entries 0–3 come from getSlotDeviceIds and entries 4–5 from
     * getMeids. Any empty or null entry is written as "0". A stored array is accepted only if it
     * has exactly six entries. The cached array itself is returned, so a caller that writes into
     * it changes what later calls see.
     */
    public static synchronized String[] getDeviceId(Context context) {

        // If an exception occurs before the array is assembled, the caller gets these six nulls
        // and nothing is cached.
        String[] finalDeviceIds = new String[6];

        try {
            if (mDeviceIds != null && mDeviceIds.length == 6)
            {
                return mDeviceIds;
            }

            IdStorage storage = new IdStorage(context);

            String[] ids = storage.loadDeviceIds();

            if (ids != null && ids.length == 6) {
                mDeviceIds = ids;
                return ids;
            }

            String[] deviceIds = getSlotDeviceIds(context);
            String[] meids = getMeids(context);

            if (TextUtils.isEmpty(deviceIds[0])) {
                deviceIds[0] = "0";
            }

            if (TextUtils.isEmpty(deviceIds[1])) {
                deviceIds[1] = "0";
            }

            if (TextUtils.isEmpty(deviceIds[2])) {
                deviceIds[2] = "0";
            }

            if (TextUtils.isEmpty(deviceIds[3])) {
                deviceIds[3] = "0";
            }

            if (TextUtils.isEmpty(meids[0])) {
                meids[0] = "0";
            }

            if (TextUtils.isEmpty(meids[1])) {
                meids[1] = "0";
            }

            finalDeviceIds = new String[] {deviceIds[0], deviceIds[1], deviceIds[2], deviceIds[3], meids[0], meids[1]};

            mDeviceIds = finalDeviceIds;

            storage.saveDeviceIds(finalDeviceIds);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return finalDeviceIds;
    }

    /**
     * Checks memory, then storage, where only a positive stored count is trusted. On API 23 and up
     * the count comes from getPhoneCount2. Below that, the device counts as dual-SIM (2) only when
     * both slot ids are non-empty, first by method lookup and then by the reflective search.
     */
    public static synchronized int getSimCount(Context context) {
        int simCount = 1;

        try {
            if (mSimCount != -1) {
                return mSimCount;
            }

            IdStorage idStorage = new IdStorage(context);
            int count = idStorage.loadSimCount();
            if (count > 0) {
                mSimCount = count;
                return count;
            }

            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid())
                    == PackageManager.PERMISSION_DENIED) {
                // Returns 1 without caching, so the count is worked out again once the permission
                // is granted.
                return 1;
            }

            if (Build.VERSION.SDK_INT > 22) {
                simCount = getPhoneCount2(context);
            } else {
                String[] methodInvoke = getDeviceIdsByMethodLookup(context);
                if (!TextUtils.isEmpty(methodInvoke[0]) && !TextUtils.isEmpty(methodInvoke[1])) {
                    simCount = 2;
                } else {
                    String[] ids = getDeviceIdsByReflection(context);
                    if (!TextUtils.isEmpty(ids[0]) && !TextUtils.isEmpty(ids[1])) {
                        simCount = 2;
                    }
                }

            }

            // The count is saved to storage before being cached in memory. If saving throws,
            // mSimCount stays -1 and the method returns the computed count anyway.
            idStorage.saveSimCount(simCount);
            mSimCount = simCount;
        }catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return simCount;
    }

    /**
     * Only called from the API 26+ branch of getSlotDeviceIds, where per-slot getImei exists.
     * Entries stay null if either call throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static String[] getImeis(Context context) {
        String[] imeis = new String[2];

        try {
            TelephonyManager telephonyManager = (TelephonyManager)(GetTelephonyManager.getDefaultTm(context));

            imeis[0] = telephonyManager.getImei(0);
            imeis[1] = telephonyManager.getImei(1);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return imeis;
    }

    /**
     * Single-slot IMEI from the context's TelephonyManager. It returns "" on any exception.
     */
    @TargetApi(26)
    private static String getImei2(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getImei();
        } catch (Throwable e) {
            ErrorLogger.log(e);

            return "";
        }
    }

    /**
     * The permission check repeats the one in getMeids. When it fails, both entries are left null.
     */
    private static String[] getMeidPair(Context context) {

        String[] meids = new String[2];

        try {
            TelephonyManager telephonyManager = (TelephonyManager) (GetTelephonyManager.getDefaultTm(context));
            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid())
                    == PackageManager.PERMISSION_DENIED) {

                return meids;
            }

            meids[0] = telephonyManager.getMeid(0);
            meids[1] = telephonyManager.getMeid(1);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return meids;
    }

    /**
     * Single-slot MEID from the context's TelephonyManager. It returns "" on any exception.
     */
    @TargetApi(26)
    private static String getMeid2(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getMeid();
        } catch (Throwable e) {
            ErrorLogger.log(e);

            return "";
        }
    }
}
