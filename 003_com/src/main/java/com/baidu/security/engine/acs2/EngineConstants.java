/*
 * Defines two enums: the outcomes of engine initialization and the states an engine can be in.
 */
package com.baidu.security.engine.acs2;

public interface EngineConstants {

	public enum InitResult {
		SUCCESS,
		FAIL_ALREADY_INIT, //防重复初始化
		FAIL_ENGINE_ERROR, //引擎故障不可用
		FAIL_LOCAL_LIB_ERROR //本地病毒库不存在或错误
	}

	public static enum EngineState {

		STATE_IDLE,
		STATE_SCANNING,
		STATE_NOT_WORKING,
		STATE_ENGINE_ERROR

	}

}
