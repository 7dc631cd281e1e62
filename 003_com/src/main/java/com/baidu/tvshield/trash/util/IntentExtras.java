package com.baidu.tvshield.trash.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads intent extras. An intent from outside may carry a parcel that does not unmarshal; that
 * throws here, for the caller to catch.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    /**
     * Returns the extra under key, or defaultValue when it is missing or of another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(Intent intent, String key, T defaultValue) {
        Object value = getExtra(intent, key);
        if (value == null || defaultValue != null && !defaultValue.getClass().isInstance(value)) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * Returns the extra under key, or null when there is none.
     */
    public static Object getExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        return extras == null ? null : extras.get(key);
    }
}
