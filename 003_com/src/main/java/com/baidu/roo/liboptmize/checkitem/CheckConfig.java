/*
 * Static setup for the check items. A static initializer pairs six view ids, by array position,
 * with a label, an icon, an entry class name, a text source class name and a timeout, and fills
 * lookup maps that CheckView and other callers read. The first entry name is bound to no view, so
 * it is reachable only through getRisk and getRisks.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.clean.ProcessScanEntry;
import com.baidu.clean.TrashScanEntry;
import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.ned.DnsCheckEntry;
import com.baidu.ned.WifiCheckEntry;
import com.baidu.roo.guardfunc.VulnCheckEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.RegulationOptimizationCheckEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 入口点的静态信息
 */
public final class CheckConfig {
    private CheckConfig() {
    }

    /**
     * Index 0 is never put into the maps; indices 1 to 6 line up, in order, with the parallel
     * arrays in the static block.
     */
    private static final String[] entryNames = {
        RegulationOptimizationCheckEntry.class.getName(),
        VulnCheckEntry.class.getName(), // 漏洞监测entry
        AvpCheckEntry.class.getName(), // 应用防护
        DnsCheckEntry.class.getName(), // 网络传输防护
        WifiCheckEntry.class.getName(), // wifi防护
        ProcessScanEntry.class.getName(),
        TrashScanEntry.class.getName(),
    };

    /**
     * The maps are filled once during class initialisation and read directly, and getAllEntry
     * returns the live map, not a copy.
     */
    static final Map<Integer, String> labelTexts =
        new HashMap<>();
    static final Map<Integer, Integer> iconResIds =
        new HashMap<>();
    static final Map<Integer, String> entryByViewId =
        new HashMap<>();
    static final Map<String, String> textSourceByEntry =
        new HashMap<>();
    static final Map<String, Integer> timeoutByEntry =
        new HashMap<>();

    static {
        // Element i of every array in this block describes the same check item, so reordering or
        // inserting in one array without the others mismatches labels, icons, entries, text
        // sources and timeouts.
        int[] djVulnArr = {
            R.id.vuln_check,
            R.id.virus_check,
            R.id.dns_check,
            R.id.wifi_check,
            R.id.trash_check,
            R.id.process_check
        };
        String[] labelStringArr = {
            "漏洞监测",
            "应用防护",
            "网络传输防护",
            "WIFI防护",
            "内存优化",
            "垃圾清理"
        };
        int[] iconArr= {
            R.mipmap.shield_1,
            R.mipmap.shield_2,
            R.mipmap.shield_3,
            R.mipmap.shield_4,
            R.mipmap.shield_5,
            R.mipmap.shield_6
        };

        // getTimeout returns these values; for example index 1 links R.id.virus_check to
        // AvpCheckEntry and 20000.
        int[] timeoutArr = {
            3000,
            20000,
            15000,
            15000,
            15000,
            45000
        };
        String[] textSourceStringArr = {
            VulnTextSource.class.getName(),
            AvpTextSource.class.getName(),
            TransferTextSource.class.getName(),
            WifiTextSource.class.getName(),
            MemoryTextSource.class.getName(),
            CleanTextSource.class.getName()
        };

        // The bound is djVulnArr.length, six here, so every other array needs at least six
        // elements and entryNames at least seven, or class initialisation fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < djVulnArr.length; i++) {
            labelTexts.put(djVulnArr[i], labelStringArr[i]);
            iconResIds.put(djVulnArr[i], iconArr[i]);
            // entryNames[i + 1] binds view i to entry i + 1, e.g. R.id.vuln_check to
            // VulnCheckEntry.
            entryByViewId.put(djVulnArr[i], entryNames[i + 1]);// entryNames下标偏移1，跳过第一个入口点
            textSourceByEntry.put(entryNames[i + 1], textSourceStringArr[i]);
            timeoutByEntry.put(entryNames[i + 1], timeoutArr[i]);
        }
    }

    /**
     * 获取最初注册的所有入口点
     * @return map<view.id, entry>
     */
    public static Map<Integer, String> getAllEntry() {
        return entryByViewId;
    }

    /**
     * 获取arrange的数目
     */
    public static int getArrangeSize() {
        // This counts only view-bound entries, six with the current arrays, which is one fewer
        // than getRisks returns.
        return entryByViewId.size();
    }

    /**
     * 获取view下配置的对应entry
     */
    public static String getEntry(int idc) {
        return entryByViewId.get(idc);
    }

    /**
     * 获取风险检测入口点名称
     * @return 入口点名称
     */
    public static String getRisk(int idx) {
        // An index past the end gives an empty string instead of throwing, but a negative index
        // still throws.
        if (idx >= entryNames.length) {
            return "";
        }
        return entryNames[idx];
    }

    /**
     * 获取所有风险检测入口点名称
     * @return 返回copy的数组，不影响内部的数据
     */
    public static String[] getRisks() {
        return Arrays.copyOf(entryNames, entryNames.length);
    }

    /**
     * 获取入口点对应的文字来源类名
     */
    public static String getTextSource(String entry) {
        // This returns null for any entry not registered in the loop, including entryNames[0].
        return textSourceByEntry.containsKey(entry) ? textSourceByEntry.get(entry) : null;
    }

    /**
     * 获取入口点的超时时间
     */
    public static int getTimeout(String entry) {
        // containsKey is checked before unboxing, so an unregistered entry such as entryNames[0]
        // yields 0 rather than a NullPointerException.
        return timeoutByEntry.containsKey(entry) ? timeoutByEntry.get(entry) : 0;
    }
}
