/*
 * Holds an HTTP status and an integer result, filled only through setters, with a toString for
 * logging.
 */
package com.baidu.security.engine.acs.model;

public class AcsLocalVirusLibUpdateInfo {

    /**
     * Stays 0 until setHttpStatus is called.
     */
    private int httpStatus = 0;
    private int result;

    public int getResult() {
        return result;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public String toString() {
        return "AcsLocalVirusLibUpdateInfo{" +
                "result=" + result +
                ", httpStatus=" + httpStatus +
                '}';
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
