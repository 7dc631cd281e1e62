package com.baidu.roo.liboptmize.checkbehavior;

/**
 * Scan task that reports risk into its CheckPoint and progress text to the display callback, and
 * exposes the title, summary and detail strings a subclass fills in.
 */
public abstract class ScanTask extends FiniteProc {
    protected String riskStr = "";
    public String riskTitle;
    protected String riskDescription;

    /**
     * 部分恢复风险，通知观察者风险分的变化。
     * lastRisk等于0时视为风险全部修复。
     *
     * @param lastRisk 剩余的风险分
     */
    protected final void manualRecover(int lastRisk) {
        related.partialRecover(lastRisk);
    }

    /**
     * 是否存在风险
     */
    public boolean isRisk() {
        return related.risk;
    }

    /**
     * 通知风险事件
     */
    public final void risk(int score) {
        // Scores sent after finish, including a finish from the timeout, are dropped.
        if (alreadyFinished()) {
            return;
        }
        related.dispatch(new RiskEvent(score, RiskEvent.eventtype.riskevent));
    }


    /**
     * 获取风险内容描述
     */
    public final String getRiskStr() {
        return riskStr;
    }

    /**
     * 拿到扫描的风险标题
     */
    public final String getRiskTitle() {
        return riskTitle;
    }

    /**
     * 风险详情
     */
    public final String getRiskDetail() {
        return riskDescription;
    }

    /**
     * ==========================
     * 此处是重要部分，可以进行回调交互的函数集合
     * ===========================
     */
    public final void message(String string) {
        // callback is set by runScan; calling this before runScan throws NullPointerException.
        TaskContainer.instance.callback.onMessage(string);
    }

}
