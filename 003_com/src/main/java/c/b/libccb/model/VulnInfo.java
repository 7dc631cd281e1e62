/*
 * Describes one vulnerability check: a sequence number, a CVE identifier, a type, a date, a
 * description, a risk value and a result code. Every field except seq is package-private and read
 * through a getter, and toString prints all of them on one line.
 */
package c.b.libccb.model;

import java.io.Serializable;

public class VulnInfo implements Serializable {

    public final static int RET_UNKNOW_VULN = -2;
    public final static int RET_FIXED = -1;
    public final static int RET_VULNERABLE = 1;

    public int seq;
    String cve;
    String type;
    String date;
    String desc;
    int risk;
    /**
     * Defaults to RET_UNKNOW_VULN (-2), so an object that is never given a result reads as unknown
     * rather than as 0.
     */
    int result = RET_UNKNOW_VULN;

    public String getCve() {
        return cve;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public int getResult() {
        return result;
    }

    public int getRisk() {
        return risk;
    }

    public String getType() {
        return type;
    }

    public void setCve(String cve) {
        this.cve = cve;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRisk(int risk) {
        this.risk = risk;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "cve : " + cve + " seq : "+seq + " risk : "+risk +" type : "+type+" date : "+date +" desc : "+desc + " result : "+result;
    }
}
