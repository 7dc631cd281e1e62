/*
 * Carries a DNS callback option along with a class name and a package name.
 */
package c.b.libccb.model;

public class DnsInnerCallbackInfo {
    public String option;
    public String clsname;
    public String pkgname;
}
