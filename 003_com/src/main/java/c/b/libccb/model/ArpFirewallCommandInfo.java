/*
 * Carries one ARP firewall option string, with constants naming the start, stop, check and option
 * values.
 */
package c.b.libccb.model;

public class ArpFirewallCommandInfo {
    public static final String ARP_FW_START = "arp_start";
    public static final String ARP_FW_STOP = "arp_stop";
    public static final String ARP_FW_CHECK = "arp_check";
    public static final String ARP_OPT = "arp_opt";
    public String option;
}
