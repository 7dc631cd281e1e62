/*
 * A cleaning request with no item id, trash type 2048 and no trash item.
 */
package com.baidu.tvshield.trash.cleaninfo;

public class AppCacheCleanInfo extends TrashCleanInfo {
    private static final long serialVersionUID = 1L;
    public AppCacheCleanInfo() {
        super(INVALID_ID, 2048, null);
    }
}
