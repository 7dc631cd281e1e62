package com.baidu.security.engine.bde2;

/**
 * 引擎的状态接口
 */
public interface EngineStates {

    /**
     * 扫描过程中引擎状态
     */
    enum ScanState {

        STATE_IDLE,//空闲

        STATE_SCANNING, //正在扫描

        STATE_NOT_WORKING, //没工作
    }
}
