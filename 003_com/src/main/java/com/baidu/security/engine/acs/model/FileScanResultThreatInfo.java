/*
 * Converts native threat records into ThreatInfo2 objects, replacing each numeric code with text
 * from description tables that ThreatInfo supplies. initDescriptions must run first to fill the
 * static tables. Until it does, every code converts to an empty string. Name and rating are copied
 * as they are, and each of the five code lists is mapped through its own table.
 */
package com.baidu.security.engine.acs.model;

import com.baidu.security.acs.ThreatInfo;
import com.baidu.security.engine.cloud.ThreatInfo2;
import com.baidu.security.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileScanResultThreatInfo implements Serializable {

    /**
     * Static tables shared by every conversion; each call to initDescriptions replaces all six.
     */
    private static String[] sDescRating;
    private static String[] sDescPrivacy;
    private static String[] sDescRisk;
    private static String[] sDescStyle;
    private static String[] sDescAction;
    private static String[] sDescBehaviors;

    // description tables: 0 rating, 1 privacy, 2 risk, 3 style, 4 action, 5 behaviors
    public static void initDescriptions() {
        // Each table is logged in full after loading; a null table is stored as null.
        sDescRating = ThreatInfo.getDescription(0);
        if (sDescRating != null) {
            LogUtil.logNotice("FileScanResultThreatInfo", "init sDescRating : " + sDescRating.length
                    + " : " + Arrays.asList(sDescRating).toString());
        }

        sDescPrivacy = ThreatInfo.getDescription(1);
        if (sDescPrivacy != null) {
            LogUtil.logNotice("FileScanResultThreatInfo", "init sDescPrivacy : " + sDescPrivacy.length
                    + " : " + Arrays.asList(sDescPrivacy).toString());
        }
        sDescRisk = ThreatInfo.getDescription(2);
        if (sDescRisk != null) {
            LogUtil.logNotice("FileScanResultThreatInfo", "init sDescRisk : " + sDescRisk.length
                    + " : " + Arrays.asList(sDescRisk).toString());
        }
        sDescStyle = ThreatInfo.getDescription(3);
        if (sDescStyle != null) {
            LogUtil.logNotice("FileScanResultThreatInfo", "init sDescStyle : " + sDescStyle.length
                    + " : " + Arrays.asList(sDescStyle).toString());
        }

        sDescAction = ThreatInfo.getDescription(4);
        if (sDescAction != null) {
            LogUtil.logNotice("FileScanResultThreatInfo", "init sDescAction : " + sDescAction.length
                    + " : " + Arrays.asList(sDescAction).toString());
        }
        sDescBehaviors = ThreatInfo.getDescription(5);
        if (sDescBehaviors != null) {
            LogUtil.logNotice("FileScanResultThreatInfo", "init sDescBehaviors : " + sDescBehaviors.length
                    + " : " + Arrays.asList(sDescBehaviors).toString());
        }
    }

    /**
     * Types 1 to 5 passed to toDescriptionList match the table numbers used in initDescriptions;
     * the rating stays numeric.
     */
    public static ThreatInfo2 threatInfoToAcsThreatInfo(ThreatInfo threatInfo) {
        LogUtil.logNotice("FileScanResultThreatInfo", " threatInfo2AcsThreatInfo info : " +
                threatInfo.toString());
            ThreatInfo2 info = new ThreatInfo2();
            info.setName(threatInfo.name);
            info.setRating(threatInfo.rating);
            info.setPrivacies(toDescriptionList(1, threatInfo.privacies));
            info.setRisks(toDescriptionList(2, threatInfo.risks));
            info.setStyles(toDescriptionList(3, threatInfo.styles));
            info.setActions(toDescriptionList(4, threatInfo.actions));
            info.setBehaviors(toDescriptionList(5, threatInfo.behaviors));

        return info;
    }

    /**
     * Returns null, not an empty list, for a null or empty code array, so a category with no codes
     * is null in ThreatInfo2.
     */
    private static List<String> toDescriptionList(int type, int[] arr) {
        if (arr == null || arr.length == 0) {
            return null;
        }
        LogUtil.logNotice("FileScanResultThreatInfo", " arrayToList arr : " +
                Arrays.toString(arr));
        List<String> list = new ArrayList<>();
        String[] descArr = null;
        // Type 0 and any unknown type leave descArr null.
        switch (type) {
            case 1:
                descArr = sDescPrivacy;
                break;
            case 2:
                descArr = sDescRisk;
                break;
            case 3:
                descArr = sDescStyle;
                break;
            case 4:
                descArr = sDescAction;
                break;
            case 5:
                descArr = sDescBehaviors;
                break;
            default:
                break;
        }

        for (int value : arr) {
            // Each code is used directly as a table index; with no table loaded every code gives
            // an empty string, so codes [3, 7] give two empty strings.
            String item = descArr != null && descArr.length != 0 ? descArr[value] : "";
            list.add(item);
        }

        return list;
    }
}
