package com.baidu.security.engine.cloud;

import com.baidu.security.engine.bde2.EngineStates;

/**
 * The cloud scan engine; it shares the scan states of the engines.
 */
public interface CloudEngineApi extends EngineStates {
}
