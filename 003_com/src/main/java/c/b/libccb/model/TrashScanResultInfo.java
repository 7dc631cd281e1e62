/*
 * Reports one event of a trash scan or clean. The type field takes one of the SCAN_ or CLEAN_
 * constants, alongside a progress number and a content string.
 */
package c.b.libccb.model;

public class TrashScanResultInfo {
    public static final String SCAN_START = "scan_start";
    public static final String SCAN_PROGRESS = "scan_progress";
    public static final String SCAN_ITEM = "scan_item";
    public static final String SCAN_END = "scan_end";
    public static final String CLEAN_START = "clean_start";
    public static final String CLEAN_PROGRESS = "clean_progress";
    public static final String CLEAN_END = "clean_end";

    public String type;
    public int progress;
    public String content;
}
