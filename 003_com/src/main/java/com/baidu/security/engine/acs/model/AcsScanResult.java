/*
 * Holds one file's scan outcome: its path, its threat list, the highest rating as level, and the
 * JSON summary with the package name and magic MD5 taken out of it. The main constructor does all
 * derivation when the object is made, including the display label lookup through AppLabelUtils.
 * The setters change only the stored fields and derive nothing again.
 */
package com.baidu.security.engine.acs.model;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.security.engine.cloud.ThreatInfo2;
import com.baidu.security.util.AppLabelUtils;
import com.baidu.security.util.FileTools;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcsScanResult implements Serializable {
    /**
     * Starts at 1 and rises to the highest threat rating; stays 1 when there are no threats.
     */
    private int level = 1;
    private String pkgName;
    private String label;
    private String path;
    private String magicMd5;
    private List<ThreatInfo2> threatInfos;

    private String jsonResult;

    public AcsScanResult(PackageManager packageManager, String path, String jsonResult) {
        // Used when there are no threats, so level stays 1.
        this(packageManager, path, null, jsonResult);
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getLabel() {
        return label;
    }

    public String getMagicMd5() {
        return magicMd5;
    }


    public String getJsonResult() {
        return jsonResult;
    }


    public String getPath() {
        return path;
    }

    public List<ThreatInfo2> getThreatInfos() {
        return threatInfos;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "AcsScanResult {" +
                "level='" + level + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", label='" + label + '\'' +
                ", threatInfos=" + (threatInfos != null ? threatInfos.toString() : "") +
                ", magicMd5='" + magicMd5 +
                ", path='" + path + '\'' +
                ", jsonResult='" + jsonResult + '\'' +
                '}';
    }
    /**
     * Example: threat ratings 3 and 2 give level 3.
     */
    public AcsScanResult(PackageManager packageManager, String path, List<ThreatInfo2> threatInfos, final String jsonResult) {
        this.path = path;
        this.threatInfos = threatInfos;
        if(threatInfos!=null){
            for (ThreatInfo2 info : threatInfos) {
                if(info.getRating()>level){
                    level = info.getRating();
                }
            }
        }
        this.jsonResult = jsonResult;
        // Empty JSON leaves pkgName and magicMd5 null; invalid JSON is logged and the text is kept
        // as given.
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                // optString gives an empty string for a missing key.
                setMagicMd5(jsonObject.optString("magic_md5"));
                setPkgName(jsonObject.optString("pkgname"));
                // pkgname moves into its own field and is dropped from the kept JSON, so
                // getJsonResult returns the summary without it.
                jsonObject.remove("pkgname");
                setJsonResult(jsonObject.toString());
            } catch (JSONException e) {
                FileTools.logError(e);
            }
        }
        // Runs after parsing so the label lookup sees the extracted package name.
        this.label = AppLabelUtils.getAppLabel(packageManager, this.pkgName, this.path);
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setMagicMd5(String magicMd5) {
        this.magicMd5 = magicMd5;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
