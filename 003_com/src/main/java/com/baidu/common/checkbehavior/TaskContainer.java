/*
 * Keeps one shared registry, as an enum singleton, of scanner objects and fixer objects keyed by
 * class name and filled through reflection by registerScanner and attachFixer. A scanner must be
 * registered before a fixer is attached to it, because attachFixer gets the scanner's c field and
 * hands it the config. runScan and runRepair each replace the one shared executor and run k() of
 * every entry on its own pool thread. releaseScanner, releaseFixer and clearCheckpoint walk the
 * maps in turn. The maps are plain HashMaps with no locking.
 */
package com.baidu.common.checkbehavior;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 控件托管容器
 *
 *
 */
public enum TaskContainer {
	instance;
	/**
	 * Keyed by the class name given to registerScanner; attachFixer looks scanners up here by
	 * scannerName.
	 */
	Map<String, g> scans = new HashMap<String, g>();
	Map<String, f> fixs = new HashMap<String, f>();
	/**
	 * One pool serves both scan and repair, so whichever of runScan or runRepair runs last shuts
	 * the previous pool down and replaces it.
	 */
	ExecutorService executor;
	b callback;
	AchieveCallback achieveCallback;

	/**
	 * 提供对控件释放接口
	 *
	 *
	 */
	public void releaseScanner() {
		// releaseScanner leaves the entries in scans; clearScanner is what empties the map.
		Iterator iter = scans.entrySet().iterator(); // 获得scans的迭代器
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			Object val = entry.getValue();
			g scanner = (g) val;
			scanner.h();

		}
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * 提供对控件清除断点接口
	 *
	 *
	 */
	public void clearCheckpoint() {
		Iterator iter = scans.entrySet().iterator(); // 获得scans的迭代器
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			g scanner = (g) entry.getValue();
			scanner.f();
		}

		iter = fixs.entrySet().iterator(); // 获得fixs的迭代器
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			f fixer = (f) entry.getValue();
			fixer.f();
		}
	}

	/**
	 * 提供对插件扫描接口
	 *
	 * @param callback
	 *            com.baidu.common.checkbehavior.b
	 */
	public void runScan(final b callback) {
		com.baidu.common.d.a.b("dove", "TaskContainer runScan");
		this.callback = callback;
		// shutdownNow interrupts tasks still running from an earlier call and drops queued ones
		// before the new pool is made.
		if (executor != null)
			executor.shutdownNow();
		executor = Executors.newCachedThreadPool(new com.baidu.common.thread.a("roo_taskcontainer"));
		Iterator iter = scans.entrySet().iterator(); // 获得scans的迭代器
		while (iter.hasNext()) {
			// The entry is final so the anonymous Runnable can capture it; each task calls k() on
			// its own scanner.
			final Entry entry = (Entry) iter.next();
			com.baidu.common.d.a.b("dove", "submit ScanTask start");
			executor.submit(new Runnable() {

				public void run() {
					com.baidu.common.d.a.b("dove", "true start");
					((g) entry.getValue()).k();
				}
			});

		}

	}

	/**
	 * 提供对修复插件接口
	 *
	 * @param callback
	 *            com.baidu.common.checkbehavior.AchieveCallback
	 */
	public void runRepair(final AchieveCallback callback) {
		this.achieveCallback = callback;
		// Any existing pool is shut down and replaced, and this pool gets no thread
		// factory, unlike runScan.
		if (executor != null)
			executor.shutdown();
		executor = Executors.newCachedThreadPool();
		Iterator iter = fixs.entrySet().iterator(); // 获得fixs的迭代器
		while (iter.hasNext()) {
			final Entry entry = (Entry) iter.next();
			final Object key = entry.getKey();

			executor.submit(new Runnable() {

				public void run() {
					// The key is cast to String because attachFixer stores fixers under their
					// class name.
					com.baidu.common.d.a.b("dove", (String) key + "started");
					((f) entry.getValue()).k();
				}
			});

		}

	}

	/**
	 * 提供释放启动修复插件的接口
	 *
	 *
	 */
	public void releaseFixer() {
		Iterator iter = fixs.entrySet().iterator(); // 获得fixs的迭代器
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			Object val = entry.getValue();
			f fixer = (f) val;
			fixer.h();

		}
		if (executor != null) {
			executor.shutdown();
		}
		// Clearing after h() lets a later attachFixer add the same class names again instead of
		// returning early.
		fixs.clear();
	}

	/**
	 * 提供获取控件监听接口
	 *
	 * @param name
	 */
	public g getScanner(String name) {
		if (scans.containsKey(name))
			return scans.get(name);
		else
			return null;
	}

	/**
	 * 提供取得修复插件接口
	 *
	 * @param name
	 */
	public f getFixer(String name) {
		if (fixs.containsKey(name))
			return fixs.get(name);
		else
			return null;
	}

	/**
	 * 提供清除控件监听接口
	 *
	 *
	 */
	public void clearScanner() {
		if (scans == null || scans.isEmpty())
			return;
		scans.clear();
	}

	/**
	 * 提供对控件注册接口
	 *
	 * @param scannerClassName
	 * @param config
	 * @param frequency
	 */
	public int registerScanner(String scannerClassName, d config, int frequency) {
		// A name that is already registered gives back the current size without making a second
		// instance. The return value is the scanner count, not a success flag. A missing class, a
		// class that is not a g, or a class with no accessible no-arg constructor leaves the count
		// unchanged. For example, with two scanners registered, a bad name still returns 2.
		if (scans.containsKey(scannerClassName))
			return scans.size();
		Class<?> scanner = null;
		try {
			scanner = Class.forName(scannerClassName);
			Object scannerObject = scanner.newInstance();
			if (scannerObject instanceof g) {

				g scannerT = (g) scannerObject;
				scannerT.a(frequency);
				// Each scanner gets its own new wrapper that holds its config.
				a scannerWrapper = new a();
				scannerWrapper.a(config);
				scannerT.a(scannerWrapper);
				scans.put(scannerClassName, scannerT);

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
	 * 提供对修复插件上载接口
	 *
	 * @param fixerClassName
	 * @param scannerName
	 * @param config
	 */
	public int attachFixer(String fixerClassName, String scannerName, d config) {
		if (fixs.containsKey(fixerClassName))
			return fixs.size();
		g scannerT = null;
		Class<?> repair = null;
		try {
			scannerT = scans.get(scannerName);

			// An unknown scannerName returns early, before the fixer class is loaded.
			if (scannerT == null)
				return fixs.size();
			repair = Class.forName(fixerClassName);
			Object fixerObject = repair.newInstance();
			if (fixerObject instanceof f) {
				f fixer = (f) fixerObject;
				// A fixed 20000 goes to a(int) here, where registerScanner passes the caller's
				// frequency instead.
				fixer.a(20000);
				fixs.put(fixerClassName, fixer);
				// No new wrapper is made here: the config goes to the scanner's own wrapper, and
				// the fixer receives that same object.
				a scannerWrapper = scannerT.c;
				scannerWrapper.a(config);
				fixer.a(scannerWrapper);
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

}
