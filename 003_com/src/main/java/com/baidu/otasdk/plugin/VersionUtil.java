/*
 * Orders dotted version strings numerically and is used both to pick between plugin versions and
 * to detect SDK upgrades.
 */
package com.baidu.otasdk.plugin;

import android.text.TextUtils;

public final class VersionUtil {

    // Compares dotted versions of up to four numeric parts; missing parts count as 0.
    public static int compareVersions(String first, String second) {
        VersionUtil.Version firstVersion = new VersionUtil.Version(first);
        VersionUtil.Version secondVersion = new VersionUtil.Version(second);
        return firstVersion.compareTo(secondVersion);
    }

    private static class Version {
        private final int[] parts = new int[4];

        Version(String version) {
            if (!TextUtils.isEmpty(version)) {
                // Parts beyond the fourth are ignored, and parsing stops at the first non-numeric
                // part, leaving it and any later parts at 0, so "1.x.3" becomes [1,0,0,0].
                String[] tokens = version.split("\\.");
                int tokenCount = tokens.length;
                byte maxParts = 4;
                int count = Math.min(maxParts, tokenCount);

                for(int i = 0; i < count; ++i) {
                    try {
                        this.parts[i] = Integer.parseInt(tokens[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }

        int compareTo(VersionUtil.Version other) {
            // Returns -1, 0 or 1 from the first part that differs, not the size of the difference.
            for(int i = 0; i < this.parts.length; ++i) {
                int own = this.parts[i];
                int others = other.parts[i];
                if (own > others) {
                    return 1;
                }

                if (own < others) {
                    return -1;
                }
            }

            return 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < this.parts.length; ++i) {
                int part = this.parts[i];
                String segment = "." + part;
                builder.append(segment);
            }

            String joined = builder.toString();
            return joined.substring(1, joined.length());
        }
    }
}
