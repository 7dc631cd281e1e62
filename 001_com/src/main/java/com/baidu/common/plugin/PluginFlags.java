/*
 * Builds a bitmask of which known plugin packages are installed. It asks the plugin framework for
 * its plugin list by reflection and reads each entry's package name. Each known package maps to
 * its own bit, and the matching bits are ORed together. The result is computed once and cached for
 * the life of the process.
 */
package com.baidu.common.plugin;

import app.tiny.util.reflect.ReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginFlags {

    /**
     * Each value is a distinct power of two, so ORing never collides. For example, installed
     * avpplugin and antispamplugin give 2 | 32 = 34. Unlisted packages add nothing.
     */
    private static Map<String,Integer> pluginFlags = new HashMap<String, Integer>(32){
        {
            put("untiblack",1);
            put("com.baidu.avpplugin",2);
            put("com.baidu.vulndetectionplugin",4);
            put("com.baidu.libdnsprotection",8);
            put("com.baidu.discoveryplugin",16);
            put("com.baidu.antispamplugin",32);

            put("com.baidu.iothubplugin",256);
            put("com.baidu.dlnaplugin",65536);

        }
    };

    /**
     * -1 means not yet computed. Any other value, including 0 after a failure, is returned as is
     * and never recomputed.
     */
    private static int flagsCache = -1;

    public static synchronized int getPluginFlags(){
        if(-1 == flagsCache){
            flagsCache = 0;
            try{
                Method getPluginListMethod =
                        ReflectUtil.findMethod(
                                ReflectUtil.findClass("com.qihoo360.replugin.RePlugin"),
                                "getPluginInfoList", new Class[0]);
                @SuppressWarnings("unchecked")
                List<Object> pluginInfoList = (List)getPluginListMethod.invoke(null);

                Method getPkgNameMethod = ReflectUtil.findMethod(
                        ReflectUtil.findClass("com.qihoo360.replugin.model.PluginInfo"),
                        "getPackageName", new Class[0]);
                for(Object pluginInfo:pluginInfoList){
                    String pkgName = (String)getPkgNameMethod.invoke(pluginInfo);
                    Integer mask = pluginFlags.get(pkgName);
                    if(null != mask){
                        flagsCache |= mask.intValue();
                    }
                }
            }catch(Exception e){
                flagsCache = 0;
            }
        }
        return flagsCache;
    }
}
