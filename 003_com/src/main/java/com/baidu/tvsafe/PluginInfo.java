/*
 * Holds one plugin's metadata (download location with checksum, identity fields and its commands);
 * the nested toString methods combine into a text dump with one line for the plugin and one per
 * command.
 */
package com.baidu.tvsafe;

import java.util.List;

public class PluginInfo {

    static class DownloadInfo {

        String md5;
        String url;

        @Override
        public String toString() {

            return "url : " + url + " md5 : " + md5 + "\n";
        }
    }

    static class PluginCommand {

        boolean auto;
        String cls = "";
        String param = "";
        String type = "";

        /**
         * Builds a new command with the same four values; the strings are shared, which is
         * harmless because String is immutable.
         */
        public PluginCommand copy() {

            PluginCommand command = new PluginCommand();
            command.param = param;
            command.cls = cls;
            command.type = type;
            command.auto = auto;
            return command;
        }

        @Override
        public String toString() {

            return "cls : " + cls + " param : " + param + " type" + type + " auto : " + (auto ? "true" : "false") + "\n";
        }
    }

    DownloadInfo downloadInfo;
    String name = "";
    String pkgName = "";
    String version = "";
    List<PluginCommand> commands;

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // A null downloadInfo prints as nothing rather than "null".
        builder.append("name : " + name + " version : " + version + " pkgname : " + pkgName + " downloadinfo : " + (null == downloadInfo ? "" : downloadInfo.toString()) + "\n");
        for (PluginCommand c : commands) {
            builder.append(c.toString());
        }
        return builder.toString();
    }
}
