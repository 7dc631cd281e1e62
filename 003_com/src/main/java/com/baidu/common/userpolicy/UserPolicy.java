package com.baidu.common.userpolicy;

import android.content.Context;

import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.log.BDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-policy gate of the SDK. Until a host enables it, everything is permitted. Once enabled,
 * nothing is permitted until the user has agreed (permit), which is stored for every process of
 * the app; work that waits for the agreement is registered with observe and runs when permit is
 * called in this process.
 */
public final class UserPolicy {

    private static final String TAG = "UserPolicy";
    private static final String STORAGE = "user_policy";
    private static final String KEY_PERMITTED = "permitted";

    /**
     * Work to run once the user has agreed.
     */
    public interface Observer {
        void onPermitted();
    }

    private static Context context;
    private static volatile boolean enabled = false;
    private static volatile boolean permitted = false;
    private static final List<Observer> observers = new ArrayList<>();

    private UserPolicy() {
    }

    /**
     * Keeps the context that the agreement is stored through; call before any other member, once
     * per process (from Application.attachBaseContext). The gate starts disabled.
     */
    public static void init(Context ctx) {
        context = ctx;
        enabled = false;
        permitted = false;
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * Makes this process wait for the user's agreement.
     */
    public static void enableUserPolicy() {
        enabled = true;
    }

    /**
     * True when the gate is not enabled or the user has agreed.
     */
    public static boolean isPermitted() {
        if (!enabled || permitted) {
            return true;
        }
        if (context == null) {
            return false;
        }
        permitted = InterProcessStorage.newInstance(context, STORAGE).get(KEY_PERMITTED, false);
        return permitted;
    }

    /**
     * Records the user's agreement and runs the waiting work, each once.
     */
    public static void permit() {
        permitted = true;
        if (context != null) {
            InterProcessStorage.newInstance(context, STORAGE).put(KEY_PERMITTED, true);
        }
        BDLog.i(TAG, "user policy permitted");
        List<Observer> waiting;
        synchronized (observers) {
            waiting = new ArrayList<>(observers);
            observers.clear();
        }
        for (Observer observer : waiting) {
            observer.onPermitted();
        }
    }

    /**
     * Runs observer now when permitted, else when permit is called.
     */
    public static void observe(Observer observer) {
        if (isPermitted()) {
            observer.onPermitted();
            return;
        }
        boolean now;
        synchronized (observers) {
            now = isPermitted();
            if (!now) {
                observers.add(observer);
            }
        }
        if (now) {
            observer.onPermitted();
        }
    }
}
