/*
 * AvpCallback used inside AvpService. It ignores progress and cancel, forwards the risky results
 * of a finished scan to the cooperative bridge, and stops the service when the scan ends. Results
 * are converted field by field from the engine's model into the bridge's model, with a fresh copy
 * of each threat info.
 */
package com.baidu.libavp.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import c.b.libccb.inner.CooperativeCommunicationBridge;
import c.b.libccb.model.AvpThreatInfo;

import com.baidu.common.log.BDLog;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class ServiceCallback extends Avp.AvpCallback {

    /**
     * The service whose application context is used for the bridge and plugin calls, and which is
     * stopped when the scan ends.
     */
    final AvpService service;

    ServiceCallback(AvpService service) {
        this.service = service;
    }

    @Override
    public void onAvpProgress(int current, int total, AvpScanResult result) {
    }

    @Override
    public void onAvpEnd(long time) {
        BDLog.i("AvpService", "stop self");
        // The service is stopped through the plugin framework's client, reached by reflection; any
        // reflection failure is only printed. The service then stops itself as well, which is
        // what stops it when it runs in the host app rather than in the plugin.
        ComponentName componentName = new ComponentName("com.baidu.avpplugin", "com.baidu.libavp.core.AvpService");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Class<?> clazz = null;
        try {
            // The class is looked up by name at run time, so this code has no compile-time
            // dependency on it; when the class is absent, ClassNotFoundException is printed and
            // only stopSelf runs.
            clazz = Class.forName("com.qihoo360.replugin.component.service.PluginServiceClient");
            Method method = clazz.getDeclaredMethod("stopService", Context.class, Intent.class);
            method.setAccessible(true);
            // The static method is invoked with a null receiver, the application context and the
            // intent naming the fixed component.
            method.invoke(null, service.getApplicationContext(), intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        service.stopSelf();
    }

    @Override
    public void onAvpCancel() {
    }

    @Override
    public void onAvpFinish(List<AvpScanResult> list) {
        // Only results of level 2 and above are copied, into the bridge's result model, for the
        // bridge call below.
        List<c.b.libccb.model.AvpScanResult> tempResults = new LinkedList<>();

        for (AvpScanResult results : list) {
            if (results.getLevel() < 2) {
                continue;
            }
            c.b.libccb.model.AvpScanResult tmpResult = new c.b.libccb.model.AvpScanResult();
            tmpResult.setPath(results.getPath());
            tmpResult.setLabel(results.getLabel());
            tmpResult.setLevel(results.getLevel());
            tmpResult.setMagicMd5(results.getMagicMd5());
            tmpResult.setPkgName(results.getPkgName());
            tmpResult.setJsonResult(results.getJsonResult());
            List<AvpThreatInfo> threatInfos = new ArrayList<>();
            // Each threat is copied into a new object, so the posted results share no threat
            // objects with the engine's list.
            for (AvpThreatInfo threat : results.getThreatInfos()) {
                AvpThreatInfo tmp = new AvpThreatInfo();
                tmp.setActions(threat.getActions());
                tmp.setBehaviors(threat.getBehaviors());
                tmp.setDescription(threat.getDescription());
                tmp.setName(threat.getName());
                tmp.setPrivacies(threat.getPrivacies());
                tmp.setRating(threat.getRating());
                tmp.setRisks(threat.getRisks());
                tmp.setStyles(threat.getStyles());
                threatInfos.add(tmp);
            }
            tmpResult.setThreatInfos(threatInfos);

            tmpResult.setStubbornVirus(results.isStubbornVirus());
            tmpResult.setSampleWanted(results.isSampleWanted());
            tempResults.add(tmpResult);
        }
        // Posted even when no result reaches level 2; the list is then empty.
        CooperativeCommunicationBridge.postAvpResult(service.getApplicationContext(), tempResults);


    }
}
