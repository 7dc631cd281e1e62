/*
 * Lists every installed package, turning each into a progress text made from its app label and a
 * 1-based index over the total. The texts are queued behind one opening text, pushed one by one to
 * RiskController every 130 ms on the calling thread, and a fixed closing text comes last.
 */
package com.baidu.roo.liboptmize.checkitem;

import android.content.pm.PackageInfo;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.roo.liboptmize.risksdisplay.RiskController;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AvpTextSource implements TextSource {

    @Override
    public void showText() throws InterruptedException {
        Queue<String> que = new LinkedList<>();
        que.offer("正在检测已安装应用");
        List<PackageInfo> infos = PackageManagerUtils.getInstalledPackageInfo(AppCtxHolder.getContext(), false);
        // With N packages the queue holds N+1 texts, so 50 packages block for about 130 × 51 =
        // 6630 ms.
        int max = infos.size();
        for (int i = 0; i < max; i++) {
            PackageInfo pkg = infos.get(i);
            String appName = AppCtxHolder.getContext().getPackageManager().getApplicationLabel(pkg.applicationInfo).toString();
            que.offer("正在检测" + appName + "(" + (i + 1) + "/" + max + ")");
        }

        for (String item : que) {
            RiskController.instance.setDisplayText(item);
            Thread.sleep(130);
        }
        RiskController.instance.setDisplayText("部分应用疑似存在风险，正在深度检测，请稍候");
    }
}
