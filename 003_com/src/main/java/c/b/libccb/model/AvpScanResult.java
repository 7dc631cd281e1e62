/*
 * Holds one antivirus scan finding for a package or file path: a level, a label, two flags, an MD5
 * string, the list of threat details and raw JSON text. Plain getters and setters read and write
 * each field, and toString joins them all into one line. The class is serializable, so every
 * element of the threat list must be too, which AvpThreatInfo is.
 */
package c.b.libccb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvpScanResult implements Serializable {
    private int level;
    private String pkgName;
    private String label;
    private boolean isStubbornVirus;
    private boolean isSampleWanted;
    private String magicMd5;
    private String path;
    /**
     * Starts as an empty list, so a fresh object never returns null here. setThreatInfos stores
     * whatever it is given, null included, and the getter hands back that same list object, so
     * changes made through it change this result.
     */
    private List<AvpThreatInfo> threatInfos = new ArrayList<>();
    /**
     * This field is protected while the others are private, so subclasses can assign it directly.
     */
    protected String jsonResult;


    public String getJsonResult() {
        return jsonResult;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public String getMagicMd5() {
        return magicMd5;
    }

    public String getPath() {
        return path;
    }

    public String getPkgName() {
        return pkgName;
    }

    public List<AvpThreatInfo> getThreatInfos() {
        return threatInfos;
    }

    public boolean isSampleWanted() {
        return isSampleWanted;
    }

    public boolean isStubbornVirus() {
        return isStubbornVirus;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMagicMd5(String magicMd5) {
        this.magicMd5 = magicMd5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSampleWanted(boolean sampleWanted) {
        isSampleWanted = sampleWanted;
    }

    public void setStubbornVirus(boolean stubbornVirus) {
        isStubbornVirus = stubbornVirus;
    }

    public void setThreatInfos(List<AvpThreatInfo> threatInfos) {
        this.threatInfos = threatInfos;
    }



    /**
     * A null threat list prints as an empty string rather than "null". Other null fields print as
     * "null" through string concatenation, and the two boolean flags are wrapped in quotes like
     * strings.
     */
    @Override
    public String toString() {
        return "AvpScanResult{" +
                "level=" + level +
                ", pkgName='" + pkgName + '\'' +
                ", label='" + label + '\'' +
                ", isStubbornVirus='" + isStubbornVirus + '\'' +
                ", isSampleWanted='" + isSampleWanted + '\'' +
                ", threatInfos=" + (threatInfos == null ? "" : threatInfos.toString()) +
                ", magicMd5='" + magicMd5 + '\'' +
                ", path='" + path + '\'' +
                ", jsonResult='" + jsonResult + '\'' +
                '}';
    }
}
