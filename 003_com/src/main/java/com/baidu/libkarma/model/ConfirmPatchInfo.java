package com.baidu.libkarma.model;

/**
 * 已经修复的补丁包
 */

public class ConfirmPatchInfo extends PatchInfo{
    // 系统确认返回码
    public static final String STATUS = "status";
    // loadResult的确认文本描述
    public static final String CONFIRM_TEXT = "confirm_text";
    // loadResult
    public static final String RESULT = "result";
}
