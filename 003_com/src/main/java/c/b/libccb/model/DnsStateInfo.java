package c.b.libccb.model;

import java.io.Serializable;

/**
 * A (type, value) pair, mirroring the arguments of onDnsBehaviourResult.
 */
public class DnsStateInfo implements Serializable {
    public boolean value;
    public String type;
}
