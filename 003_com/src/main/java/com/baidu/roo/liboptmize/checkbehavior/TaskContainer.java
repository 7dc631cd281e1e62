/*
 * Singleton registry that builds scan and repair tasks by class name, wires each to a CheckPoint
 * and a display process, and runs them on a thread pool. registerScanner gives each scan its own
 * CheckPoint, and attachFixer binds a repair task to that scan's CheckPoint, so the scan must be
 * registered first. runScan and runRepair store the callback the tasks report to and replace the
 * executor.
 */
package com.baidu.roo.liboptmize.checkbehavior;

import com.baidu.common.log.BDLog;
import com.baidu.common.thread.NamedThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 登记及使用风险扫描任务的容器
 */
public enum TaskContainer {
    instance;
    Map<String, ScanTask> scans = new HashMap<>();
    Map<String, RestoreTask> fixs = new HashMap<>();
    DisplayCallback callback;
    AchieveCallback achieveCallback;
    ExecutorService executor;

    /**
     * 注册检测任务
     */
    public int registerScanner(String fullClassName, InOrderProc display, int timeout) {
        // Returns the number of registered scans. A name already present, a class that is not a
        // ScanTask, or a class that cannot be loaded or built through a public no-argument
        // constructor leaves the map unchanged.
        if (scans.containsKey(fullClassName)) {
            //重复加载
            return scans.size();
        }
        try {
            Class cls = Class.forName(fullClassName);
            Object obj = cls.newInstance();
            if (obj instanceof ScanTask) {
                ScanTask scan = (ScanTask) obj;
                scan.setTimeOut(timeout);
                // The display process is subscribed before binding, so it observes this scan's
                // start and finish events.
                CheckPoint checkPoint = new CheckPoint();
                checkPoint.subscribe2(display);
                scan.bindRelated(checkPoint);
                scans.put(fullClassName, scan);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return scans.size();
    }

    /**
     * Returns the repair count; a repair is added only if its scan is registered. It reuses the
     * scan's CheckPoint, adds another subscription for display, and every repair gets a fixed
     * 20000 ms timeout.
     */
    public int attachFixer(String instanceClassName, String scanTaskClassName, InOrderProc display) {
        if (fixs.containsKey(instanceClassName)) {
            //重复加载
            return fixs.size();
        }
        if (scans.get(scanTaskClassName) == null) {
            //对应的扫描任务未注册
            return fixs.size();
        }
        try {
            Class cls = Class.forName(instanceClassName);
            Object obj = cls.newInstance();
            if (obj instanceof RestoreTask) {
                RestoreTask fixer = (RestoreTask) obj;
                fixer.setTimeOut(20000);
                fixs.put(instanceClassName, fixer);
                CheckPoint checkPoint = scans.get(scanTaskClassName).related;
                checkPoint.subscribe2(display);
                fixer.bindRelated(checkPoint);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return fixs.size();
    }

    public void clearScanner() {
        if (scans != null && !scans.isEmpty()) {
            scans.clear();
        }
    }

    /**
     * Cancels every scan but keeps each one registered; clearScanner empties the map.
     */
    public void releaseScanner() {
        for (Map.Entry<String, ScanTask> in : scans.entrySet()) {
            in.getValue().cancel();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Unlike releaseScanner, this also drops every repair from the map.
     */
    public void releaseFixer() {
        for (Map.Entry<String, RestoreTask> in : fixs.entrySet()) {
            in.getValue().cancel();
        }
        if (executor != null) {
            executor.shutdown();
        }
        fixs.clear();
    }

    public void runScan(DisplayCallback callback) {
        BDLog.i("dove","TaskContainer runScan");
        this.callback = callback;
        if (executor != null) {
            // shutdownNow interrupts the threads of an earlier run, while runRepair's shutdown
            // lets running tasks finish.
            executor.shutdownNow();
        }
        executor = Executors.newCachedThreadPool(new NamedThreadFactory("roo_taskcontainer"));
        // Every scan starts at once on its own pool thread; HashMap order decides only the order
        // of submission.
        for (Map.Entry<String, ScanTask> in : scans.entrySet()) {
            BDLog.i("dove","submit ScanTask start");
            executor.submit(new ScanRunner(this, in));
        }
    }

    public void runRepair(AchieveCallback callback) {
        this.achieveCallback = callback;
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newCachedThreadPool();
        for (Map.Entry<String, RestoreTask> in : fixs.entrySet()) {
            executor.submit(new RestoreRunner(this, in));
        }
    }

    public ScanTask getScanner(String classname) {
        if (scans.containsKey(classname)) {
            return scans.get(classname);
        } else {
            return null;
        }
    }

    public RestoreTask getFixer(String classname) {
        if (fixs.containsKey(classname)) {
            return fixs.get(classname);
        } else {
            return null;
        }
    }

    /**
     * Zeroes every score without sending events and leaves the risk flags set.
     */
    public void clearCheckpoint() {
        for (Map.Entry<String, ScanTask> in : scans.entrySet()) {
            in.getValue().resetCheckpoint();
        }
        for (Map.Entry<String, RestoreTask> in : fixs.entrySet()) {
            in.getValue().resetCheckpoint();
        }
    }
}
