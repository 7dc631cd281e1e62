/*
 * Copies scan results from the engine's model types into the library's own AvpScanResult and
 * AvpThreatInfo types, field by field. Both public overloads copy the same nine fields and turn
 * the threat list through convertThreatInfos, so single results forwarded as progress and lists
 * forwarded at the end come out alike.
 */
package com.baidu.libavp.core;

import com.baidu.libavp.AvpScanResult;
import c.b.libccb.model.AvpThreatInfo;

import java.util.ArrayList;
import java.util.List;

public final class AvpPkgConvert {

    private AvpPkgConvert() {
    }


    /**
     * Builds a new list in the same order, one new threat info per input with its eight fields
     * copied; threatInfos must be non-null because its size is read first, and an empty input
     * gives an empty list.
     */
    private static List<com.baidu.libavp.AvpThreatInfo> convertThreatInfos(
            List<AvpThreatInfo> threatInfos) {

        List<com.baidu.libavp.AvpThreatInfo> threatInfoList =
                new ArrayList<>(threatInfos.size());
        for (AvpThreatInfo threatInfo : threatInfos) {
            com.baidu.libavp.AvpThreatInfo avpThreatInfo =
                    new com.baidu.libavp.AvpThreatInfo();
            avpThreatInfo.setActions(threatInfo.getActions());
            avpThreatInfo.setBehaviors(threatInfo.getBehaviors());
            avpThreatInfo.setDescription(threatInfo.getDescription());
            avpThreatInfo.setName(threatInfo.getName());
            avpThreatInfo.setPrivacies(threatInfo.getPrivacies());
            avpThreatInfo.setRating(threatInfo.getRating());
            avpThreatInfo.setRisks(threatInfo.getRisks());
            avpThreatInfo.setStyles(threatInfo.getStyles());
            threatInfoList.add(avpThreatInfo);
        }
        return threatInfoList;
    }


    /**
     * Converts one result; result and its threat list must both be non-null.
     */
    public static AvpScanResult convertAvpScanResult(
            com.baidu.security.avp.api.model.AvpScanResult result) {

        AvpScanResult avpScanResult = new AvpScanResult();
        avpScanResult.setThreatInfos(convertThreatInfos(result.getThreatInfos()));
        avpScanResult.setStubbornVirus(result.isStubbornVirus());
        avpScanResult.setSampleWanted(result.isSampleWanted());
        avpScanResult.setPkgName(result.getPkgName());
        avpScanResult.setPath(result.getPath());
        avpScanResult.setMagicMd5(result.getMagicMd5());
        avpScanResult.setLevel(result.getLevel());
        avpScanResult.setLabel(result.getLabel());
        avpScanResult.setJsonResult(result.getJsonResult());
        return avpScanResult;
    }

    /**
     * Same copy as the single overload, done per element with output order matching input; results
     * must be non-null, and an empty list gives an empty list.
     */
    public static List<AvpScanResult> convertAvpScanResult(List<com.baidu.security.avp.api.model.AvpScanResult> results) {
        List<AvpScanResult> avpScanResultList = new ArrayList<>(results.size());
        for (com.baidu.security.avp.api.model.AvpScanResult result : results) {
            AvpScanResult avpScanResult = new AvpScanResult();
            avpScanResult.setJsonResult(result.getJsonResult());
            avpScanResult.setLabel(result.getLabel());
            avpScanResult.setLevel(result.getLevel());
            avpScanResult.setMagicMd5(result.getMagicMd5());
            avpScanResult.setPath(result.getPath());
            avpScanResult.setPkgName(result.getPkgName());
            avpScanResult.setSampleWanted(result.isSampleWanted());
            avpScanResult.setStubbornVirus(result.isStubbornVirus());
            avpScanResult.setThreatInfos(convertThreatInfos(result.getThreatInfos()));
            avpScanResultList.add(avpScanResult);
        }
        return avpScanResultList;
    }
}
