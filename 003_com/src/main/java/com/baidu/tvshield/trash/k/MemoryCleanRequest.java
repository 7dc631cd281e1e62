package com.baidu.tvshield.trash.k;

/**
 * What a memory clean is asked to free: the processes of one package.
 */
public class MemoryCleanRequest {
    /**
     * Package whose background processes are ended.
     */
    public String pkgName;
}
