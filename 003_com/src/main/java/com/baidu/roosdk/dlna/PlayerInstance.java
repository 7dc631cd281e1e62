/*
 * Represents one AVTransport instance by its ID and delegates every player operation to the static
 * PlayerManager.instance. Because each method calls that one shared manager, all PlayerInstance
 * objects act on the same playback state, whatever their IDs.
 */
package com.baidu.roosdk.dlna;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;

/**
 * One A/V transport instance; every call is handed on to {@link PlayerManager}.
 */
public final class PlayerInstance {
    /**
     * Stored as a UPnP four-byte unsigned value, so it matches the map keys used by the services.
     */
    private UnsignedIntegerFourBytes instanceId;

    public PlayerInstance(int instanceId) {
        this.instanceId = new UnsignedIntegerFourBytes(instanceId);
    }

    /**
     * The isFromRoo flag is handed to the manager together with the URI and metadata.
     */
    public void setURI(String URI, String metadata, boolean isFromRoo) {
        PlayerManager.instance.setURI(URI, metadata, isFromRoo);
    }

    public MediaInfo getMediaInfo() {
        return PlayerManager.instance.getCurrentMediaInfo();
    }

    public TransportInfo getTransportInfo() {
        return PlayerManager.instance.getTransportInfo();
    }

    /**
     * Position queries map to the manager's current-position call.
     */
    public PositionInfo getPositionInfo() {
        return PlayerManager.instance.getCurrentPositionInfo();
    }

    public void stop() {
        PlayerManager.instance.stop();
    }

    public void play() {
        PlayerManager.instance.play();
    }

    public void pause() {
        PlayerManager.instance.pause();
    }

    public void seekTo(long mills) {
        PlayerManager.instance.seekTo(mills);
    }

    public void next() {
        PlayerManager.instance.next();
    }

    public void setNextUri(String uri) {
        PlayerManager.instance.setNextUri(uri);
    }

    public UnsignedIntegerFourBytes getInstanceId() {
        // The instanceId field is the only per-instance state held here.
        return instanceId;
    }
}
