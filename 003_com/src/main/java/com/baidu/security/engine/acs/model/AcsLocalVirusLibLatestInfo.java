/*
 * Holds a virus library name, size, HTTP status and update flag, filled only through setters, with
 * a toString for logging.
 */
package com.baidu.security.engine.acs.model;

public class AcsLocalVirusLibLatestInfo {

    /**
     * Stays 0 until setHttpStatus is called.
     */
    private int httpStatus = 0;
    private String name;
    private long size;
    private boolean hasUpdate;

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }


    @Override
    public String toString() {
        // Wraps the numeric httpStatus and size in quotes like strings in the log text.
        return "AcsLocalVirusLibLatestInfo{" +
                "httpStatus='" + httpStatus + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", hasUpdate=" + hasUpdate +
                '}';
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
