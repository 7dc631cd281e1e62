/*
 * Receives typed callbacks, one method for each kind of result or event: antivirus and
 * vulnerability scan lists, a network check, URL and DNS lookups, DNS and ARP firewall states and
 * commands, initialization, DNS detection and trash scan progress. Every body here is empty, so a
 * call does nothing unless a subclass overrides that method. The parameters are the model classes
 * of c.b.libccb.model, and the plain string and boolean forms match fields of some of those
 * classes.
 */
package c.b.libccb.inner;

import c.b.libccb.model.ArpFirewallCommandInfo;
import c.b.libccb.model.AvpScanResult;
import c.b.libccb.model.DnsCommandInfo;
import c.b.libccb.model.DnsInnerCallbackInfo;
import c.b.libccb.model.DnsResult;
import c.b.libccb.model.NedResult;
import c.b.libccb.model.SafeUrlInfo;
import c.b.libccb.model.TrashScanResultInfo;
import c.b.libccb.model.VulnInfo;

import java.util.List;

public class InnerCallbackSerivce extends AbstractResultService{

    public void onAvpScanResult(List<AvpScanResult> results) {

    }

    public void onVulnScanResult(List<VulnInfo> results) {

    }

    public void onNedScanResult(NedResult result) {

    }

    public void onGetUrlInfoResult(SafeUrlInfo safeUrlInfo) {

    }

    public void onGetIpResult(DnsResult dnsResult) {

    }

    public void onDefaultResult(String result) {

    }

    public void onDnsBehaviourResult(String type,boolean value){

    }

    public void onArpFirewallResult(String type,boolean value){

    }

    public void onArpFirewallCommand(ArpFirewallCommandInfo info){

    }

    public void onDnsCommand(DnsCommandInfo info){

    }

    public void onDnsInnerCallback(DnsInnerCallbackInfo info){

    }

    public void onInitialized(boolean isInitialized){
    }

    public void onDnsDetectResult(boolean response){
    }

    public void onTrashResult(TrashScanResultInfo info){
    }
}
