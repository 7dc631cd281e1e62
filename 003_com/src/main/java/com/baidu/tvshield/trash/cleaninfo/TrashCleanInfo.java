/*
 * Describes one thing to clean, addressed in one of two ways. It is either found by item id with
 * an existing TrashItem, or found by path, in which case a TrashItem of the given type and size is
 * built for that path. Instances are Serializable, and toString prints the id, type and path.
 */
package com.baidu.tvshield.trash.cleaninfo;

import com.baidu.tvshield.trash.item.TrashItem;

import java.io.Serializable;

public class TrashCleanInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final int CLEAN_MAX_PROGRESS = 100;

    public static final int INVALID_ID = -1;

    /* 清理按路径方式时，id值设为此值 */
    public static final int CLEAN_ID_TYPE_BY_PATH = -100;

    /* 需要清理项的id */
    public int id;

    /* 需要清理垃圾的类型 */
    public int trashType;

    /* 需要清理项的路径 */
    public String path;

    /* 需要清理项 */
    public TrashItem trashItem;
    
    public TrashCleanInfo(int id, int trashType, TrashItem trashItem) {
        this.id = id;
        this.trashType = trashType;
        this.trashItem = trashItem;
    }
    
    /**
     * id is set to CLEAN_ID_TYPE_BY_PATH before the item is built, so the new TrashItem gets that
     * id as well.
     */
    public TrashCleanInfo(String path, int trashType, long size) {
        this.path = path;
        this.trashType = trashType;
        this.id = CLEAN_ID_TYPE_BY_PATH;
        
        trashItem = new TrashItem(trashType);
        trashItem.size = size;
        trashItem.filePath = path;
        trashItem.id = id;
    }

    @Override
    public String toString() {
        return "TrashCleanInfo{" +
                "id=" + id +
                ", trashType=" + trashType +
                ", path='" + path + '\'' +
                '}';
    }
}
