package com.lorlebex.sdk.model;

/**
 * One extra device field sent with a scan request, under a short key.
 */
public class ExifEntry {

    private final String key;
    private String value;

    public ExifEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
