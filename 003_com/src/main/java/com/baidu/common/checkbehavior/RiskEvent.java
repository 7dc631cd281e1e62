/*
 * RiskEvent pairs a risk level with an event kind; its constructors are package-private, and the
 * type-only one leaves value at 0.
 */
package com.baidu.common.checkbehavior;

/**
 * 风险事件，有控件检测到风险后，发布风险事件
 */
public class RiskEvent {

	public static enum eventtype {
		startevent, finishevent, riskevent, optevent, clearevent
	};

	/**
	 * 风险事件标识，根据风险值预定义级别
	 */
	public int value;

	/**
	 * 风险事件标识 取值为预定义的枚举类型
	 */
	public eventtype type;

	RiskEvent(int value, eventtype type) {
		this.value = value;
		this.type = type;
	}

	RiskEvent(eventtype type) {
		this.type = type;
	}
}
