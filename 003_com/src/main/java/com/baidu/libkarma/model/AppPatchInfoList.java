package com.baidu.libkarma.model;

/**
 * 补丁信息列表
 */

public class AppPatchInfoList {
}
