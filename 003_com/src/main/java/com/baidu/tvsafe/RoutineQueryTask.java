/*
 * Runs a plugin query after marking PluginManager as ready, then reschedules itself on workHandler
 * every hour.
 */
package com.baidu.tvsafe;

final class RoutineQueryTask implements Runnable {

    /**
     * One hour in milliseconds, the delay between routine queries.
     */
    private static final long UPDATE_TIME_INTERVEL = 3600000L;

    @Override
    public void run() {
        //只要进行了一次常规请求，就把ready设置为true
        PluginManager.ready = true;

        // ready is set before startQuery, so this query and its callbacks take their routine
        // paths.
        PluginManager.startQuery();
        PluginManager.workHandler.postDelayed(this, UPDATE_TIME_INTERVEL);
    }
}
