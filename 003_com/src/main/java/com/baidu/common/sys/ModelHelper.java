/*
 * Maps the device to a display label. It lowercases Build.MODEL and Build.HOST, joins them, and
 * tests substrings in a fixed chain where the first match wins. When nothing matches it falls back
 * to a generic label.
 */
package com.baidu.common.sys;

import android.os.Build;

import com.baidu.common.log.BDLog;

import java.util.Locale;

/**
 * 设备Model工具类
 */
public final class ModelHelper {
    
    private ModelHelper() {
    }
    
    /**
     * The order of the branches decides the result whenever a string holds tokens from several
     * branches, so a new token must go before any broader token it overlaps.
     */
    public static String getTVProductName() {
        // No separator goes between model and host, so a token can match across the join; for
        // example, a model ending in "c1" with a host starting with "s" contains "c1s".
        String Model_merge = (Build.MODEL.toLowerCase(Locale.ROOT))
                + (Build.HOST.toLowerCase(Locale.ROOT));
        // Logging the merged string shows what to match when adding a device.
        BDLog.i("modelhelper", Model_merge);
        if (Model_merge.contains("h4401") || Model_merge.contains("a4021rd2")) {
            return "创维盒子";
        } else if (Model_merge.contains("haier")) {
            return "海尔电视";
        } else if (Model_merge.contains("mt5882") || Model_merge.contains("tcl")) {
            return "TCL电视";
        } else if (Model_merge.contains("cxsd")) {
            return "TCL盒子";
        } else if (Model_merge.contains("ider")) {
            return "忆典盒子";
        } else if (Model_merge.contains("lcd_foc") || Model_merge.contains("sharp")) {
            return "夏普电视";
        } else if (Model_merge.contains("mele_a100")) {
            // The longer token is tested first but yields the same label as the shorter token in
            // the next branch.
            return "迈乐盒子";
        } else if (Model_merge.contains("mele")) {
            return "迈乐盒子";
        } else if (Model_merge.contains("kiui")) {
            return "开博尔";
        } else if (Model_merge.contains("x4-")) {
            return "乐视电视";
        } else if (Model_merge.contains("letv")
                || Model_merge.contains("mstart")
                || Model_merge.contains("mstart amber3")) {
            // Inside this branch "c1s" splits the label. The later branch with "c1subuntu" is
            // reached only when none of this branch's tokens appear.
            if (Model_merge.contains("c1s")) {
                return "乐视盒子";
            } else {
                return "乐视电视";
            }
        } else if (Model_merge.contains("buildhostuser")
                || Model_merge.contains("amlogic8726mx")
                || Model_merge.contains("c1subuntu")) {
            return "乐视盒子";
        } else if (Model_merge.contains("mygica")) {
            return "美如画盒子";
        } else if (Model_merge.contains("i5d")) {
            return "我播盒子";
        } else if (Model_merge.contains("mitv")) {
            return "小米电视";
        } else if (Model_merge.contains("mibox")) {
            return "小米盒子";
        } else if (Model_merge.contains("aliyun")) {
            return "阿里云盒子";
        } else if (Model_merge.contains("skyworth")
                || Model_merge.contains("lcd1server")
                || Model_merge.contains("8s40_")) {
            return "创维电视";
        } else if (Model_merge.contains("konka")) {
            return "康佳电视";
        } else if (Model_merge.contains("hisense")
                || Model_merge.contains("led50k600x3d")) {
            return "海信电视";
        } else if (Model_merge.contains("wasu_")) {
            return "华数盒子";
        } else if (Model_merge.contains("i71")) {
            return "爱奇艺盒子";
        } else if (Model_merge.contains("diyomate")) {
            return "迪优美特";
        } else if (Model_merge.contains("magicbox")) {
            return "天猫魔盒";
        } else if (Model_merge.contains("tianyun") || Model_merge.contains("10moons")) {
            return "天敏盒子";
        } else if ((Build.MODEL.toLowerCase(Locale.ROOT)
                .equals("histbandroidv5 hi3716cv200")
                && Build.HOST.toLowerCase(Locale.ROOT).equals("platform"))
                || (Model_merge.contains("full aosp on godbox")
                && Model_merge.contains("debian-turui"))) {
            // This branch compares the full model and host exactly, not by substring. It must stay
            // before the next branch, whose broader tokens would otherwise catch these devices.
            return "九州盒子";
        } else if (Model_merge.contains("full aosp on godbox")
                || (Model_merge.contains("hiandroid"))
                || Model_merge.contains("himedia")
                || Model_merge.contains("histbandroid")
                || Model_merge.contains("q201")) {
            return "海美迪盒子";
        } else if (Model_merge.contains("s1001") && Model_merge.contains("ubuntu")) {
            // Both tokens must appear, in either part of the merged string.
            return "飞看盒子";
        } else if (Model_merge.contains("geeya_ott_v")) {
            return "金亚智能盒";
        } else if (Model_merge.contains("b-20")) {
            return "百度影棒";
        } else if (Model_merge.contains("softwinerevb")) {
            return "糖豆盒子";
        } else if (Model_merge.contains("tp mini")) {
            return "TPmini";
        } else if (Model_merge.contains("aftb")) {
            return "FireTV";
        } else if (Model_merge.contains("mbx reference board")) {
            return "完美星空";
        } else if (Model_merge.contains("excheer b602")) {
            return "边锋盒子";
        } else if (Model_merge.contains("root-desktop")) {
            return "红富士盒子";
        } else if (Model_merge.contains("inphic") || Model_merge.contains("ninss")) {
            return "英菲克";
        } else if (Model_merge.contains("ubuntu-bsw")) {
            // Reached only when no earlier token matched; a different token earlier in the chain
            // returns this same label.
            return "迪优美特";
        } else if (Model_merge.contains("dm")) {
            // "dm" is only two letters, so any merged string that got this far and contains it,
            // such as a host with "admin", gets this label and no later branch is tried.
            return "大麦盒子";
        }else if (Model_merge.contains("px2700")) {
            return "海信盒子";
        }else if (Model_merge.contains("pbfa3211a")) {
            return "PPBOX";
        }else if (Model_merge.contains("we20s")) {
            return "泰捷盒子";
        }else if (Model_merge.contains("m321")) {
            return "荣耀盒子";
        }else if (Model_merge.contains("m330")) {
            // Specific model codes such as "m321" and "m330" are tested before the word tokens
            // below, so a string holding both takes the earlier label.
            return "华为盒子";
        } else if (Model_merge.contains("lenovo")) {
            return "联想电视";
        } else if (Model_merge.contains("coocaa")) {
            return "酷开电视";
        } else if (Model_merge.contains("changhong")) {
            return "长虹电视";
        } else if (Model_merge.contains("sony")){
            return "索尼电视";
        } else if (Model_merge.contains("baofeng")) {
            return "暴风电视";
        } else if (Model_merge.contains("whaley")) {
            return "微鲸电视";
        }else if (Model_merge.contains("kktv")) {
            return "KKTV电视";
        }else if (Model_merge.contains("philips")) {
            return "飞利浦电视";
        } else if (Model_merge.contains("toshiba")) {
            return "东芝电视";
        } else if (Model_merge.contains("huawei")) {
            return "华为电视盒子";
        } else if (Model_merge.contains("honor")) {
            return "荣耀电视盒子";
        } else if (Model_merge.contains("giec")) {
            return "杰科电视盒子";
        }  else if (Model_merge.contains("mebox")) {
            return "mebox电视盒子";
        }
        else {
            // The default label applies when no token matched, so the result is never null.
            return "我的电视";
        }
    }

}
