/*
 * Declares one callback that receives an action name and a boolean result.
 */
package com.baidu.tvsafe.dnsprotection;

public interface DnsBehaviourCallback {
    void onDnsBehaviourResult(String action, boolean result);
}
