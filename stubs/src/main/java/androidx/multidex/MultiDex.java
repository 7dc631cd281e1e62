/*
 * Stand-in for androidx MultiDex (Google's repository only). The platform's class loader already
 * loads every dex file of the app from API 21 on, so install has nothing to do here.
 */
package androidx.multidex;

import android.content.Context;

/** Installs secondary dex files on old platforms. */
public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
