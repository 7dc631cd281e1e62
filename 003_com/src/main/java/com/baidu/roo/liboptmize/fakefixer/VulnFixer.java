/*
 * work asks KarmaUtil for the recent patch count when Karma is integrated, waits 1800 ms, then
 * calls onAchieve with vulnMessage and calls finish. The count reaches the message only if the
 * callback runs before onAchieve reads it.
 */
package com.baidu.roo.liboptmize.fakefixer;

import com.baidu.common.AppCtxHolder;
import com.baidu.libkarma.KarmaUtil;
import com.baidu.roo.liboptmize.checkbehavior.AchieveCallback;

public class VulnFixer extends FakeFixer {

    /**
     * Package-visible because VulnPatchSizeCallback appends to it.
     */
    String vulnMessage = "漏洞自动防护已开启";

    @Override
    protected void work() {

        if (KarmaUtil.isKarmaIntegrated()) {
            KarmaUtil.getRecentlyPatchInfoSize(AppCtxHolder.getContext(), new VulnPatchSizeCallback
                    (this));
        }
        try {
            Thread.sleep(1800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        onAchieve(AchieveCallback.achieveType.vulnac, vulnMessage);
        finish();
    }

}
