package com.baidu.tvshield.trash;

/**
 * Marks what a FileDeleter.CleanCallback reports on: something that a clean removes.
 */
public interface CleanableItem {
}
