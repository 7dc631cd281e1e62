/*
 * Answers the installed-apps command by building a JSON reply by hand from the package manager's
 * list and sending it back to the requester through UdpSender on the dispatcher's socket. Every
 * installed package name goes into an "apps" array. For packages on a fixed watch list, the
 * version name is also collected and written to an "appVersions" array of single-key objects.
 * Nothing is sent if the package list cannot be read.
 */
package com.baidu.roosdk.server.udp.command;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.roosdk.RooLog;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GetInstalledAppsCommand extends BaseCommand {

    GetInstalledAppsCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    int getCommandId() {
        return CommandDispatcher.GET_INSTALLED_APPS;
    }

    @Override
    public void handle(String msg, SocketAddress remoteAddress) {
        StringBuilder strBuilder = new StringBuilder();
        PackageManager pm;
        List<PackageInfo> packages;
        int i = 0;
        // Watch list of packages whose version name is reported; it holds one entry.
        List<String> searchedVersionNeededApps = new ArrayList<>();
        searchedVersionNeededApps.add("net.myvst.v2");
        Map<String, String> versionNeededApps = new HashMap<>();

        strBuilder.append("{\"apps\":[");
        try {
            pm = dispatcher.getContext().getPackageManager();
            packages = pm.getInstalledPackages(0);
            // Returning here sends no reply at all, so the client gets no response rather than an
            // empty list.
            if (packages == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        for (PackageInfo package_ : packages) {
            // i counts the names written so far, so a comma goes before every name except the
            // first, e.g. packages a, b, c give "a","b","c".
            if (i++ != 0) {
                strBuilder.append(",");
            }

            strBuilder.append("\"");
            strBuilder.append(package_.packageName);

            for (String pkg : searchedVersionNeededApps) {
                if (package_.packageName.equals(pkg)) {
                    versionNeededApps.put(pkg, package_.versionName);
                }
            }

            strBuilder.append("\"");
        }
        strBuilder.append("]");

        // The appVersions array is left out entirely when no watched package is installed, giving
        // e.g. {"apps":["a","b"]}.
        if (!versionNeededApps.isEmpty()) {
            strBuilder.append(",\"appVersions\":[");

            int j = 0;
            for (Map.Entry<String, String> entry : versionNeededApps.entrySet()) {
                if (j++ != 0) {
                    strBuilder.append(",");
                }

                String key = String.valueOf(entry.getKey());// 键
                // String.valueOf turns a null versionName into the text "null".
                String value = String.valueOf(entry.getValue());// 值

                strBuilder.append("{\"");
                strBuilder.append(key);
                strBuilder.append("\":");
                strBuilder.append("\"");
                strBuilder.append(value);
                strBuilder.append("\"}");
            }
            strBuilder.append("]");
        }

        strBuilder.append("}");

        RooLog.d("GetInstalledAppsCommand", "getInstalledApps : " + strBuilder.toString());

        // isJson true makes UdpSender embed this reply as a nested object rather than a quoted
        // string.
        UdpSender.send(dispatcher.getSocket(), new CommandMessage(getCommandId(), strBuilder.toString(), true), remoteAddress);
    }
}
