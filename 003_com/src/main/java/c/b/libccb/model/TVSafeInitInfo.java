/*
 * Holds a single boolean flag that records an initialization state.
 */
package c.b.libccb.model;

public class TVSafeInitInfo {
    public boolean init;
}
