/*
 * Lists the states a scanning engine can be in, for classes that implement this interface.
 */
package com.baidu.security.engine.scanner;

public interface EngineState {
    enum State {
        STATE_IDLE, STATE_SCANNING, STATE_NOT_WORKING, STATE_ENGINE_ERROR
    }
}
