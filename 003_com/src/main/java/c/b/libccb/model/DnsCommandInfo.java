/*
 * Wraps a single DNS command option string.
 */
package c.b.libccb.model;

public class DnsCommandInfo {
    public String option;
}
