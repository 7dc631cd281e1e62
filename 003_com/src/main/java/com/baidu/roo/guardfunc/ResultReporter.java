/*
 * Turns finished scan results into the bridge's VulnInfo model, posts them through
 * CooperativeCommunicationBridge, then asks the plugin framework to stop the plugin's SvcService.
 * Only onEnd does any work; the error, begin and progress callbacks are ignored. The stop request
 * goes through a static stopService(Context, Intent) method looked up by reflection, so this class
 * builds without that framework. Each reflection failure is only printed, and the results have
 * already been posted by then.
 */
package com.baidu.roo.guardfunc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import c.b.libccb.inner.CooperativeCommunicationBridge;
import c.b.libccb.model.VulnInfo;

import com.baidu.roo.guardfunc.VulnDetectWrapper.Item;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class ResultReporter implements FuncCallback {
    /**
     * Supplies the application context for both the result post and the stop request.
     */
    final SvcService service;
    @Override
    public void onError(int err_code) {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onProgress(int progress, int total, Item item) {

    }

    ResultReporter(SvcService svr) {
        service = svr;
    }

    @Override
    public void onEnd(List<Item> results) {
        List<VulnInfo> list = new ArrayList<VulnInfo>();
        for(Item item: results) {
            // One VulnInfo is built per Item, in the same order; seq is read as a field because
            // Item has no getter for it.
            VulnInfo info = new VulnInfo();
            info.setCve(item.getCve());
            info.setDate(item.getDate());
            info.setDesc(item.getDesc());
            info.setResult(item.getResult());
            info.setRisk(item.getRisk());
            info.setSeq(item.seq);
            info.setType(item.getType());
            list.add(info);
        }
        // 发送检测结果
        CooperativeCommunicationBridge.postVulnResult(service.getApplicationContext(),list);

        // 关闭插件
        ComponentName destRefString = new ComponentName("com.baidu.vulndetectionplugin",
                "com.baidu.roo.guardfunc.SvcService");
        // The explicit component name makes the stop request target that one service class.
        Intent i = new Intent();
        i.setComponent(destRefString);
        try {
            Class<?> pluginClientCls = Class.forName("com.qihoo360.replugin.component.service.PluginServiceClient");
            Method stopPluginService = pluginClientCls.getDeclaredMethod("stopService", Context.class, Intent.class);
            stopPluginService.setAccessible(true);
            stopPluginService.invoke(null, service.getApplicationContext(), i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }
}
