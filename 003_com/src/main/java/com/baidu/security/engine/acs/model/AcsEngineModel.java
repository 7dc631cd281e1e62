/*
 * Plain mutable holder for a library version name and an engine version name, with a toString for
 * logging.
 */
package com.baidu.security.engine.acs.model;

public class AcsEngineModel {

    private String libVName;
    private String engineVName;


    public String getLibVName() {
        return libVName;
    }

    public String getEngineVName() {
        return engineVName;
    }

    @Override
    public String toString() {
        // Prints engineVName before libVName, the reverse of field order.
        return "AcsEngineModel{" +
                "engineVName='" + engineVName + '\'' +
                ", libVName='" + libVName + '\'' +
                '}';
    }

    public void setLibVName(String libVName) {
        this.libVName = libVName;
    }

    public void setEngineVName(String engineVName) {
        this.engineVName = engineVName;
    }
}
