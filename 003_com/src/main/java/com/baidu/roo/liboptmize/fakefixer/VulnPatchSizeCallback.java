/*
 * Appends a positive patch count to the fixer's vulnMessage, for example 3 adds "，近期修复3个漏洞". A
 * zero or negative count leaves the message unchanged.
 */
package com.baidu.roo.liboptmize.fakefixer;

import com.baidu.libkarma.KarmaUtil;

class VulnPatchSizeCallback implements KarmaUtil.KarmaPatchSizeCallBack {

    final VulnFixer fixer;

    VulnPatchSizeCallback(VulnFixer fixer) {
        this.fixer = fixer;
    }

    @Override
    public void patchSize(long size) {
        if (size > 0) {
            fixer.vulnMessage = fixer.vulnMessage + "，近期修复" + size + "个漏洞";
        }
    }
}
