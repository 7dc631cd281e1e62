package com.baidu.libkarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kernel-patch screen on a kernel without the patch feature (no /sys/kernel/oases). */
@RunWith(RobolectricTestRunner.class)
public class KarmaVulnActivityTest {

    @Test
    public void withoutTheKernelFeatureTheListStaysEmpty() {
        assertFalse(KarmaUtil.isKarmaIntegrated());
        KarmaVulnActivity activity = Robolectric.buildActivity(KarmaVulnActivity.class).setup().get();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rv_karma_fix_vuln)).getChildCount());
        assertEquals("已累计修复0个系统漏洞", ((TextView) activity.findViewById(R.id.tv_fix_vuln_sum)).getText().toString());
    }
}
