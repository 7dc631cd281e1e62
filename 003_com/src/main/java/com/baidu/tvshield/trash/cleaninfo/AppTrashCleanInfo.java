/*
 * A cleaning request for an app trash item that also records whether its outdated files are to be
 * cleaned, as passed in by AppTrashItem.toTrashCleanInfo.
 */
package com.baidu.tvshield.trash.cleaninfo;

import com.baidu.tvshield.trash.item.TrashItem;

import java.io.Serializable;

public class AppTrashCleanInfo extends TrashCleanInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean isCleanOutOfDate;
    public AppTrashCleanInfo(int id, int trashType, boolean isCleanOutOfDate , TrashItem trashItem){
        super(id,trashType,trashItem);
        this.isCleanOutOfDate = isCleanOutOfDate;
    }
}
