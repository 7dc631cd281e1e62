/*
 * Maps the device to a display label by lowercasing Build.MODEL and Build.HOST, joining them, and
 * testing substrings in a fixed order. The first matching branch returns a fixed Chinese label,
 * and a generic label is returned when nothing matches. Because order decides the result, a broad
 * key placed early takes every name a later, narrower key would also match, so a new key has to be
 * placed with that in mind.
 */
package com.baidu.roosdk;

import android.os.Build;

import com.baidu.common.Logger2;

public class ModelHelper {

    /**
     * Never returns null. MODEL and HOST are joined without a separator, so a key can match across
     * the join: a MODEL ending in "ab" followed by a HOST starting with "c" matches "abc".
     */
    public static String getDeviceBrand() {

        String nameType = Build.MODEL.toLowerCase() + Build.HOST.toLowerCase();
        Logger2.info("modelhelper", nameType);
        if (nameType.contains("h4401")) {
            return "创维盒子";
        } else if (nameType.contains("8s40_")) {
            return "创维电视";
        } else if (nameType.contains("_haier")) {
            return "海尔电视";
        } else if (nameType.contains("mt5882")) {
            return "TCL电视";
        } else if (nameType.contains("cxsd")) {
            return "TCL盒子";
        } else if (nameType.contains("ider")) {
            return "亿典盒子";
        } else if (nameType.contains("lcd_foc")) {
            return "夏普电视";
        } else if (nameType.contains("mele_a100")) {
            return "迈乐盒子";
        } else if (nameType.contains("mele")) {
            return "迈乐盒子";
        } else if (nameType.contains("kiui")) {
            return "开博尔";
        } else if (nameType.contains("x4-")) {
            return "乐视电视";
        } else if (nameType.contains("letv") || nameType.contains("mstart") || nameType.contains("mstart amber3")) {
            if (nameType.contains("c1s")) {
                return "乐视盒子";
            }
            return "乐视电视";
        } else if (nameType.contains("jdoe") || nameType.contains("amlogic8726mx") || nameType.contains("c1subuntu")) {
            return "乐视盒子";
        } else if (nameType.contains("mygica")) {
            return "美如画盒子";
        } else if (nameType.contains("i5d")) {
            return "我播盒子";
        } else if (nameType.contains("mitv")) {
            return "小米电视";
        } else if (nameType.contains("mibox")) {
            // A "mibox_mini" name also contains "mibox", so it is told apart inside this branch.
            if (nameType.contains("mibox_mini")) {
                return "小米小盒子";
            }
            return "小米盒子";
        } else if (nameType.contains("aliyun")) {
            return "阿里云盒子";
        } else if (nameType.contains("skyworth")) {
            return "创维电视";
        } else if (nameType.contains("konka")) {
            return "康佳电视";
        } else if (nameType.contains("tcl")) {
            return "TCL电视";
        } else if (nameType.contains("hisense")) {
            return "海信电视";
        } else if (nameType.contains("wasu_")) {
            return "华数盒子";
        } else if (nameType.contains("i71")) {
            return "爱奇艺盒子";
        } else if (nameType.contains("diyomate")) {
            return "迪优美特";
        } else if (nameType.contains("magicbox")) {
            return "天猫魔盒";
        } else if (nameType.contains("tianyun")) {
            return "天敏盒子";
        } else if (nameType.contains("10moons")) {
            return "天敏盒子";
        } else if (nameType.contains("lcd1server")) {
            return "创维电视";
        } else if (Build.MODEL.toLowerCase().equals("histbandroidv5 hi3716cv200") && Build.HOST.toLowerCase().equals("platform")
                || nameType.contains("full aosp on godbox") && nameType.contains("debian-jroe")) {
            return "九州盒子";
        } else if (nameType.contains("full aosp on godbox") || nameType.contains("hiandroid") || nameType.contains("himedia") || nameType.contains("histbandroid") || nameType.contains("q201")) {
            return "海美迪盒子";
        } else if (nameType.contains("s1001") && nameType.contains("ubuntu")) {
            return "飞看盒子";
        } else if (nameType.contains("geeya_ott_v")) {
            return "金亚智能盒";
        } else if (nameType.contains("b-20")) {
            return "示例影棒";
        } else if (nameType.contains("led50k600x3d")) {
            return "海信电视";
        } else if (nameType.contains("softwinerevb")) {
            return "糖豆盒子";
        } else if (nameType.contains("tp mini")) {
            return "TPmini";
        } else if (nameType.contains("aftb")) {
            return "FireTV";
        } else if (nameType.contains("mbx reference board")) {
            return "完美星空";
        } else if (nameType.contains("excheer b602")) {
            return "边锋盒子";
        } else if (nameType.contains("root-desktop")) {
            return "红富士盒子";
        } else if (nameType.contains("mbx reference board")) {
            return "杰科盒子";
        } else if (nameType.contains("inphic") || nameType.contains("ninss")) {
            return "英菲克";
        } else if (nameType.contains("ubuntu-bsw")) {
            return "迪优美特";
        } else if (nameType.contains("dm")) {
            return "大麦盒子";
        } else if (nameType.contains("db")) {
            return "DomyBox";
        } else if (nameType.contains("px2700")) {
            return "海信盒子";
        } else if (nameType.contains("pbfa3211a")) {
            return "PPBOX";
        } else if (nameType.contains("mibox_mini")) {
            return "小米小盒子";
        } else if (nameType.contains("we20s")) {
            return "泰捷盒子";
        } else if (nameType.contains("m321")) {
            return "荣耀盒子";
        } else if (nameType.contains("m330")) {
            return "华为盒子";
        } else if (nameType.contains("lenovo")) {
            return "联想电视";
        } else {
            // Generic label used when no key matches.
            return "我的设备";
        }
    }

}
