package com.baidu.tvshield.trash.data;

/**
 * Data of the engine's app trash rules.
 */
public class TrashInfoData {

    /**
     * One group of an app's trash paths.
     */
    public static class GroupInfo {
        /**
         * Id of the group, copied into the items found for it.
         */
        public int groupId;
    }
}
