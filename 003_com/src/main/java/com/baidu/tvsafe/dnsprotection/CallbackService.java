/*
 * Declares an abstract result service that swallows nine scan, DNS and status callbacks. Each
 * override is empty, so any result passed in is dropped, and marking them final stops a subclass
 * from handling these results itself.
 */
package com.baidu.tvsafe.dnsprotection;

import c.b.libccb.inner.AbstractResultService;
import c.b.libccb.model.AvpScanResult;
import c.b.libccb.model.DnsCommandInfo;
import c.b.libccb.model.DnsInnerCallbackInfo;
import c.b.libccb.model.DnsResult;
import c.b.libccb.model.NedResult;
import c.b.libccb.model.SafeUrlInfo;
import c.b.libccb.model.VulnInfo;

import java.util.List;

/**
 * Result service whose scan and DNS callbacks below are final and do nothing.
 */
public abstract class CallbackService extends AbstractResultService {

    @Override
    public final void onAvpScanResult(List<AvpScanResult> results) {

    }

    @Override
    public final void onVulnScanResult(List<VulnInfo> vulnInfoList) {

    }

    @Override
    public final void onNedScanResult(NedResult result) {

    }

    @Override
    public final void onGetIpResult(DnsResult dnsResult) {

    }

    @Override
    public final void onGetUrlInfoResult(SafeUrlInfo safeUrlInfo) {

    }

    /**
     * The status flag is ignored, so a subclass gets no signal here on whether initialization
     * succeeded.
     */
    @Override
    public final void onInitialized(boolean status) {

    }

    @Override
    public final void onDefaultResult(String extra) {

    }

    @Override
    public final void onDnsCommand(DnsCommandInfo cmdInfo) {

    }

    /**
     * The callback info is never read or stored.
     */
    @Override
    public final void onDnsInnerCallback(DnsInnerCallbackInfo callbackInfo) {

    }
}
