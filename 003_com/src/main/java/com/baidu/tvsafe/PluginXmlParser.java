/*
 * Turns plugin-list XML into PluginInfo objects with a pull parser. Only start tags are handled: a
 * plugin tag creates a new PluginInfo and makes it current, and later download and entity tags
 * fill in the current one. It returns an empty list for null input and null when the XML cannot be
 * read, so callers can tell no plugins from unreadable XML.
 */
package com.baidu.tvsafe;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class PluginXmlParser {

    private static final String LOG_TAG = "PluginLogic";

    static List<PluginInfo> parsePluginList(String xml) {
        // A LinkedList keeps the plugins in document order.
        final List<PluginInfo> plugins = new LinkedList<>();
        if (xml == null) {
            return plugins;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            // Download and entity tags seen before the first plugin tag are ignored, because this
            // stays null until then.
            PluginInfo pluginInfo = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Only start tags are matched, so a download or entity tag belongs to
                        // whichever plugin tag came last in the document.
                        if ("plugin".equals(pullParser.getName())) {
                            pluginInfo = new PluginInfo();
                            // The object is added before its attributes are read, so a plugin tag
                            // missing some attributes still appears with those fields unset.
                            plugins.add(pluginInfo);
                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = pullParser.getAttributeName(i);
                                // Attribute names are matched exactly, and unknown ones are
                                // skipped.
                                if ("name".equals(attrName)) {
                                    pluginInfo.name = pullParser.getAttributeValue(i);
                                } else if ("version".equals(attrName)) {
                                    pluginInfo.version = pullParser.getAttributeValue(i);
                                } else if ("pkgname".equals(attrName)) {
                                    pluginInfo.pkgName = pullParser.getAttributeValue(i);
                                }
                            }
                        } else if ("download".equals(pullParser.getName()) && pluginInfo != null) {
                            // A second download tag in the same plugin replaces the first one's
                            // values.
                            pluginInfo.downloadInfo = new PluginInfo.DownloadInfo();
                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = pullParser.getAttributeName(i);
                                if ("url".equals(attrName)) {
                                    pluginInfo.downloadInfo.url = pullParser.getAttributeValue(i);
                                } else if ("md5".equals(attrName)) {
                                    pluginInfo.downloadInfo.md5 = pullParser.getAttributeValue(i);
                                }
                            }
                        } else if ("entity".equals(pullParser.getName()) && pluginInfo != null) {
                            // The list is created only on the first entity tag, so a plugin
                            // without one keeps whatever commands value PluginInfo starts with.
                            if (pluginInfo.commands == null) {
                                pluginInfo.commands = new ArrayList<>();
                            }
                            PluginInfo.PluginCommand command = new PluginInfo.PluginCommand();
                            int count = pullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = pullParser.getAttributeName(i);
                                if ("type".equals(attrName)) {
                                    command.type = pullParser.getAttributeValue(i);
                                } else if ("cls".equals(attrName)) {
                                    command.cls = pullParser.getAttributeValue(i);
                                } else if ("params".equals(attrName)) {
                                    command.param = pullParser.getAttributeValue(i);
                                } else if ("autoStart".equals(attrName)) {
                                    // Boolean.parseBoolean gives true only for "true" in any
                                    // letter case; every other value gives false.
                                    command.auto = Boolean.parseBoolean(pullParser.getAttributeValue(i));
                                }
                            }
                            pluginInfo.commands.add(command);
                        }
                        break;
                }
                event = pullParser.next();
            }
            // Example: a plugin tag with name a, version 1 and pkgname p, holding one download tag
            // and one entity tag with autoStart="true", yields a one-element list whose single
            // command has auto true.
            return plugins;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "parse plugiginfo xml failed");
            // Returning null rather than a partial list makes callers treat the whole document as
            // unusable; plugins parsed before the error are dropped.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "parse plugiginfo xml failed");
            return null;
        }
    }
}
