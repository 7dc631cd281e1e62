/*
 * A serializable pair of a state type string and its boolean value.
 */
package c.b.libccb.model;

import java.io.Serializable;

public class ArpFirewallStateInfo implements Serializable{
    public boolean value;
    public String type;
}
