package com.baidu.common.checkbehavior;

/**
 * 修复结果回调
 */
public interface AchieveCallback {
	/**
	 * Tells the fix callback which kind of repair the result belongs to.
	 */
	public static enum achieveType {
		trashac, memoryac, vulnac
	}

	/**
	 * 
	 * 提供对修复插件结果回调的接口
	 * 
	 * @param type :[trashac, memoryac, vulnac]
	 * 
	 * @param result
	 */
	public void a(achieveType type, String result);
}
