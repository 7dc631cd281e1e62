package c.b.libccb;

import c.b.libccb.inner.AbstractResultService;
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

public class DefaultResultService extends AbstractResultService {

    /**
     * 未识别类型的原始结果
     *
     * @param json
     */
    @Override
    public void onDefaultResult(String json) {

    }

    /**
     * 返回Dns拦截扫描结果
     *
     * @param ips
     */
    @Override
    public void onGetIpResult(DnsResult ips) {

    }

    /**
     * 返回恶意软件扫描结果
     *
     * @param packageNames
     */
    @Override
    public void onAvpScanResult(List<AvpScanResult> packageNames) {

    }

    /**
     * 返回漏洞扫描结果
     *
     * @param vuln
     */
    @Override
    public void onVulnScanResult(List<VulnInfo> vuln) {

    }

    /**
     * 返回网络环境检测结果
     *
     * @param netcheckResult
     */
    @Override
    public void onNedScanResult(NedResult netcheckResult) {

    }

    /**
     * 返回网址鉴定结果
     *
     * @param urlInfo
     */
    @Override
    public void onGetUrlInfoResult(SafeUrlInfo urlInfo) {

    }

    /**
     * dns 设置返回
     * @param type
     * @param value
     */
    @Override
    public void onDnsBehaviourResult(String type, boolean value) {

    }

    /**
     * SDK是否已经初始化
     *
     * @param init
     */
    @Override
    public void onInitialized(boolean init) {

    }

    /**
     * dns 检测结果
     *
     * @param b
     */
    @Override
    public void onDnsDetectResult(boolean b) {

    }

    /**
     * 收到一次垃圾扫描或清理结果
     *
     * @param scanResultItem
     */
    @Override
    public void onTrashResult(TrashScanResultInfo scanResultItem) {

    }

    /**
     * dns 命令
     *
     * @param dnsCommandInfo
     */
    @Override
    public final void onDnsCommand(DnsCommandInfo dnsCommandInfo) {

    }

    /**
     * dns 回调是否添加或删除
     *
     * @param dnsInnerCallbackInfo
     */
    @Override
    public final void onDnsInnerCallback(DnsInnerCallbackInfo dnsInnerCallbackInfo) {

    }

    /**
     * arp 命令
     *
     * @param arpFirewallCommandInfo
     */
    @Override
    public final void onArpFirewallCommand(ArpFirewallCommandInfo arpFirewallCommandInfo) {

    }

    /**
     * arp状态回调
     * @param type
     * @param value
     */
    @Override
    public void onArpFirewallResult(String type, boolean value) {

    }
}
