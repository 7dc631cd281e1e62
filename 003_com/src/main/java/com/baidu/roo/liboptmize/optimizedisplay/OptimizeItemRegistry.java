/*
 * Builds three static lookup tables keyed by item view id: the scan entry class name, a progress
 * message, and the fixer or clean task class name for each of six items. The static initializer
 * fills them once. It walks itemIds and takes the element at the same index from three parallel
 * arrays, so the order of itemIds must match the order of every array.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.clean.ProcessCleanTask;
import com.baidu.clean.ProcessScanEntry;
import com.baidu.clean.TrashCleanTask;
import com.baidu.clean.TrashScanEntry;
import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.ned.DnsCheckEntry;
import com.baidu.ned.WifiCheckEntry;
import com.baidu.roo.guardfunc.VulnCheckEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.fakefixer.DnsFixer;
import com.baidu.roo.liboptmize.fakefixer.VirusFixer;
import com.baidu.roo.liboptmize.fakefixer.VulnFixer;
import com.baidu.roo.liboptmize.fakefixer.WifiFixer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OptimizeItemRegistry {

    /**
     * HashMap keeps no key order, so this list is the only record here of the item sequence.
     */
    static final List<Integer> itemIds = Arrays.asList(R.id.trash_clean,R.id.process_clean,R.id.vuln_defend,R.id.virus_defend,R.id.dns_defend,R.id.wifi_defend);
    static final Map<Integer,String> entryClassNames;
    static final Map<Integer,String> statusTexts;
    static final Map<Integer,String> fixerClassNames;

    static {
        entryClassNames=new HashMap<>();
        statusTexts=new HashMap<>();
        fixerClassNames=new HashMap<>();
        // Class names are stored as strings, not Class objects. Each array needs at least
        // itemIds.size() elements, or the loop throws ArrayIndexOutOfBoundsException.
        String[] eNames=new String[]{
                TrashScanEntry.class.getName(),
                ProcessScanEntry.class.getName(),
                VulnCheckEntry.class.getName(),
                AvpCheckEntry.class.getName(),
                DnsCheckEntry.class.getName(),
                WifiCheckEntry.class.getName()

        };
        String[] sTxts=new String[]{
                "正在清理垃圾",
                "正在清理后台进程",
                "正在检查漏洞防御开启状态",
                "正在检查恶意应用实时防护开启状态",
                "正在确认网络传输防护开启状态",
                "正在确认WIFI安全防护开启状态"
        };
        String[] fNames=new String[]{
                TrashCleanTask.class.getName(),
                ProcessCleanTask.class.getName(),
                VulnFixer.class.getName(),
                VirusFixer.class.getName(),
                DnsFixer.class.getName(),
                WifiFixer.class.getName()
        };

        // Index i pairs itemIds.get(i) with eNames[i], sTxts[i] and fNames[i]. For example, i = 1
        // maps R.id.process_clean to ProcessScanEntry, the background-process message and
        // ProcessCleanTask. A repeated id would overwrite the earlier entry.
        for (int i = 0; i <itemIds.size() ; i++) {
            entryClassNames.put(itemIds.get(i), eNames[i]);
            statusTexts.put(itemIds.get(i),sTxts[i]);
            fixerClassNames.put(itemIds.get(i),fNames[i]);
        }

    }




}
