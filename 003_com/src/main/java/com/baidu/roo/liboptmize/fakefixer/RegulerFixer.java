/*
 * work waits half a second, records the current time under "last_scan" in the private "regulation"
 * preferences, then calls recover and finish in that order. An interrupted sleep is only printed,
 * and the remaining steps still run.
 */
package com.baidu.roo.liboptmize.fakefixer;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.common.AppCtxHolder;

public class RegulerFixer extends FakeFixer {

    @Override
    protected void work() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long now = System.currentTimeMillis();
        SharedPreferences regulerSp =
                AppCtxHolder.getContext().getSharedPreferences("regulation", Context.MODE_PRIVATE);
        regulerSp.edit().putLong("last_scan",now).apply();
        recover();
        finish();
    }
}
