/*
 * Builds a bit mask of which known plugins are installed. It lists plugins from the plugin
 * framework via reflection and ORs in the flag mapped to each package name. The mask is computed
 * once under the class lock and cached, and any reflection failure leaves it 0.
 */
package com.baidu.common.plugin;

import com.baidu.common.reflect.Refleter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInformer {
    /**
     * Each package name maps to a distinct bit, so flags combine without collisions, and unknown
     * names add nothing.
     */
    private static Map<String, Integer> PLUGIN_FLAGS = new HashMap<String, Integer>(32) {
    {
      put("untiblack", 0x0001);
      put("com.baidu.avpplugin", 0x000002); // av plugin
      put("com.baidu.vulndetectionplugin", 0x00000004); // vuln plugin
      put("com.baidu.libdnsprotection", 0x00000008); // dns plugin
      put("com.baidu.discoveryplugin", 0x00000010); // discovery plugin
      put("com.baidu.antispamplugin", 0x00000020); // anti-spam plugin
      put("com.baidu.iothubplugin", 0x00000100);
      put("com.baidu.dlnaplugin", 0x00010000);
    }
  };
  /**
   * -1 marks not yet computed. Once set, the value of 0 or above is returned without repeating the
   * lookup, even if plugins are installed later.
   */
  private static int installedCondition = -1;

  public synchronized static int getPluginInstalledCondition() {
    if (-1 == installedCondition) {
      installedCondition = 0;

      // 反射调用 RePlugin 与 PluginInfo
      try {
        Class<?> clsRePlugin = Refleter.getClass("com.qihoo360.replugin.RePlugin");
        Method mtdGetPluginInfoList = Refleter.getMethod(clsRePlugin, "getPluginInfoList");
        List pluginInfoList = (List) mtdGetPluginInfoList.invoke(null);

        Class<?> clsPluginInfo = Refleter.getClass("com.qihoo360.replugin.model.PluginInfo");
        Method mtdGetPackageName = Refleter.getMethod(clsPluginInfo, "getPackageName");

        for (Object pluginInfo : pluginInfoList) {
          String packageName = (String) mtdGetPackageName.invoke(pluginInfo);
          Integer flag = PLUGIN_FLAGS.get(packageName);
          if (null != flag) {
            // E.g. the packages mapped to 0x2 and 0x8 give 0x2 | 0x8 = 0xA, i.e. 10.
            installedCondition |= flag.intValue();
          }
        }
      } catch (Exception e) {
        // 不能抛异常
        installedCondition = 0;
      }
    }

    return installedCondition;
  }
}
