package com.baidu.tvshield.trash.debug;

/**
 * Debug switch of the trash engine; callers copy it into their own static final flag and guard
 * their Logger calls with it.
 */
public final class DebugConfig {
    /**
     * Whether the engine writes its debug and error logs.
     */
    public static final boolean enabled = true;

    private DebugConfig() {
    }
}
