package com.baidu.roo.liboptmize.checkbehavior;

/**
 * Event sent through a CheckPoint; score carries risk added, reduced or cleared, depending on
 * type.
 */
public class RiskEvent {
    public eventtype type;
    public int score;

    public enum eventtype {
        startevent,//开始节点
        finishevent,//结束节点
        riskevent,//风险事件
        optevent,//风险处理过一次（清理一部分垃圾，修复一个漏洞）
        clearevent//风险修复完毕，
    }

    /**
     * 构造一个带分数的事件
     */
    RiskEvent(int score, eventtype type) {
        this.score = score;
        this.type = type;
    }

    /**
     * 非risk和opt事件
     */
    RiskEvent(eventtype type) {
        // score stays 0 for events built this way.
        this.type = type;
    }
}
