package com.baidu.download.util;

import java.nio.charset.StandardCharsets;

/**
 * Makes a download URL safe to request.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * Percent-encodes, as UTF-8, the spaces and the characters outside ASCII that a URL may carry
     * in its path or query (for example a file name in Chinese); everything else, including
     * existing escapes, is kept. A null URL is returned as it is.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(url.length());
        String trimmed = url.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c > ' ' && c < 0x7f) {
                builder.append(c);
                continue;
            }
            int end = i + 1;
            if (Character.isHighSurrogate(c) && end < trimmed.length()) {
                end++;
            }
            for (byte b : trimmed.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                builder.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return builder.toString();
    }
}
