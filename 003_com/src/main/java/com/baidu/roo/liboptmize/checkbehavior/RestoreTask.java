package com.baidu.roo.liboptmize.checkbehavior;

/**
 * Repair task that shares its scan's CheckPoint, so recover clears that scan's score and risk
 * flag.
 */
public abstract class RestoreTask extends FiniteProc {

    /**
     * 主动修复风险，并且会触发clearevent事件
     */
    public final void recover(){
        related.clearRisk();
    }

    /**
     * 是否存在风险
     */
    public boolean isRisk(){
        return related.risk;
    }

    /**
     * ==========================
     * 此处是重要部分，可以进行回调交互的函数集合
     * ===========================
     */
    public final void onAchieve(AchieveCallback.achieveType type, String message){
        // achieveCallback is set by runRepair, so this needs runRepair to have run first.
        TaskContainer.instance.achieveCallback.message(type,message);
    }
}
