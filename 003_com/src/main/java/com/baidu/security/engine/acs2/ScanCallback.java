package com.baidu.security.engine.acs2;

import com.baidu.security.engine.acs.model.AcsScanResult;

import java.util.List;

/**
 * 引擎扫描目标文件所触发的回调
 *
 */
public interface ScanCallback {

	/**
	 * 回调：当引擎开始准备扫描时调用
	 */
	void onStart();

	/**
	 * 回调：当引擎停止扫描时调用
	 */
	void onStop();

	/**
	 * 回调：当引擎扫描完一个文件时调用，用于提供进度显示
	 *
	 * @param total   文件总数
	 * @param scanned 当前扫描的文件编号
	 * @param result  结果
	 */
	void onItemScanned( int total, int scanned, AcsScanResult result );

	/**
	 * 回调：所有文件扫描完成时调用，返回扫描结果
	 *
	 * @param results 当前任务所扫描到的所有返回结果
	 */
	void onResultsReady( List<AcsScanResult> results );

	/**
	 * 回调: 扫描时发生错误
	 */
	void onError();
}
