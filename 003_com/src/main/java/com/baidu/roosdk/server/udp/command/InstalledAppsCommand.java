/*
 * Handles command 1 by replying to the sender with the installed package names as raw JSON. For
 * each installed package on a fixed watch list, it also adds the versionName. With packages a and
 * b, neither watched, the reply is {"apps":["a","b"]}. If watched package w is installed at
 * version 2.1, ,"appVersions":[{"w":"2.1"}] is added before the closing brace.
 */
package com.baidu.roosdk.server.udp.command;

import android.content.pm.PackageInfo;

import com.baidu.common.Logger2;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class InstalledAppsCommand extends Command {

    public InstalledAppsCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void execute(String msg, SocketAddress address) {
        StringBuilder sb = new StringBuilder();
        List<PackageInfo> packageInfos;
        List<String> pacgName=new ArrayList<>();
        //添加需要检测版本号的包名
        pacgName.add("net.myvst.v2");
        Map<String, String> versionsMap = new HashMap<String, String>();
        try {
            sb.append("{\"apps\":[");
            // If the package list cannot be read or is null, no reply is sent at all.
            packageInfos = dispatcher.getContext().getPackageManager().getInstalledPackages(0);
            if (packageInfos == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // i counts entries so that a comma comes before every entry except the first.
        int i = 0;
        for (PackageInfo info : packageInfos) {
            i++;
            if (i != 1)
                sb.append(",");
            sb.append("\"");
            sb.append(info.packageName);
            //判断是否是检测list中包名，是则存入Map中
            for(String str:pacgName){
                if(info.packageName.equals(str)){//如果等于VST版本包名
                    versionsMap.put(str,info.versionName);//将包名和versionName放入MAP中
                }
            }
            sb.append("\"");
        }
        sb.append("]");
        // appVersions is left out entirely when no watched package is installed.
        if (!versionsMap.isEmpty()) {
            sb.append(",\"appVersions\":[");
            i = 0;
            for (Iterator iter = versionsMap.entrySet().iterator(); iter.hasNext(); ) {
                i++;
                if (i != 1)
                    sb.append(",");
                Map.Entry entry = (Map.Entry) iter.next();
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                sb.append("{\"");
                sb.append(key);
                sb.append("\":");
                sb.append("\"");
                sb.append(value);
                sb.append("\"}");
            }
            sb.append("]");
        }
        sb.append("}");
        Logger2.verbose("GetInstalledAppsCommand", "getInstalledApps : " + sb.toString());
        // raw is true, so CommandSender inserts this JSON as is instead of quoting it.
        CommandSender.send(dispatcher.getSocket(), new CommandMessage(getId(), sb.toString(),true), address);
    }

    @Override
    int getId() {
        return 1;
    }
}
