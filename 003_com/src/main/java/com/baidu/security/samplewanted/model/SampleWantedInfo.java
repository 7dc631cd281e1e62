package com.baidu.security.samplewanted.model;

import java.util.List;

/**
 * One file offered to the sample collection: its threat names, magic MD5 and size.
 */
public class SampleWantedInfo {

    private List<String> names;
    private String magicMd5;
    private String fileSize;

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public String getMagicMd5() {
        return magicMd5;
    }

    public void setMagicMd5(String magicMd5) {
        this.magicMd5 = magicMd5;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "SampleWantedInfo{names=" + names + ", magicMd5='" + magicMd5 + "', fileSize='"
                + fileSize + "'}";
    }
}
