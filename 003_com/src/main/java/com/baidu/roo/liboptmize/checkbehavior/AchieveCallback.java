/*
 * Callback a repair task uses to report completion, tagged with an achieveType value and a
 * message.
 */
package com.baidu.roo.liboptmize.checkbehavior;

public interface AchieveCallback {
    /**
     * 完成类型
     */
    enum achieveType {
        trashac,
        memoryac,
        vulnac
    }

    /**
     * @param message 清理完毕回调
     */
    void message(achieveType type, String message);
}
